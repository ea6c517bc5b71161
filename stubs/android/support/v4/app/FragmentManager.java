// Stand-in for the Android support library's FragmentManager (not served here): works through the activity's platform one.
package android.support.v4.app;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) { this.manager = manager; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(manager.beginTransaction()); }
    public void popBackStack(String name, int flags) { manager.popBackStack(name, flags); }
    public Fragment findFragmentById(int id) {
        android.app.Fragment host = manager.findFragmentById(id);
        return host instanceof Fragment.Host ? ((Fragment.Host) host).fragment : null;
    }
}
