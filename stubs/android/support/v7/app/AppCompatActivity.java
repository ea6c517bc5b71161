// Stand-in for the Android support library's AppCompatActivity (not served here): the support toolbar becomes
// the platform action bar (the app theme has none of its own).
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }
    public ActionBar getSupportActionBar() { return getActionBar(); }
}
