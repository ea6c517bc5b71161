// Stand-in for the Android support library's Fragment (not served here): each one rides on a platform
// android.app.Fragment (Host), so the activity's own fragment manager drives its lifecycle, views and back stack.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Host host = new Host();

    {
        host.fragment = this;
        host.setArguments(new Bundle());
        host.getArguments().putString("class", getClass().getName());
    }

    public Bundle getArguments() { return host.getArguments().getBundle("args"); }
    /**
     * This stub stores arguments into the host's bundle at any time, while the support library
     * throws IllegalStateException once the fragment's state has been saved.
     */
    public void setArguments(Bundle args) { host.getArguments().putBundle("args", args); }
    public FragmentActivity getActivity() { return (FragmentActivity) host.getActivity(); }
    public Context getContext() { return host.getContext(); }
    public Resources getResources() { return host.getResources(); }
    public View getView() { return host.getView(); }
    public boolean isAdded() { return host.isAdded(); }
    public void startActivity(Intent intent) { host.startActivity(intent); }
    public void startActivity(Intent intent, Bundle options) { host.startActivity(intent, options); }
    public void startActivityForResult(Intent intent, int requestCode) { host.startActivityForResult(intent, requestCode); }

    public void onAttach(Context context) {}
    public void onCreate(Bundle savedInstanceState) {}
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroyView() {}
    public void onDetach() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /** The platform fragment that carries a support fragment; rebuilds it from its class name when the activity is recreated. */
    public static class Host extends android.app.Fragment {
        Fragment fragment;

        @Override public void onAttach(Context context) {
            super.onAttach(context);
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString("class")).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A fragment that can't be rebuilt surfaces here as a plain RuntimeException,
                    // while the support library's Fragment.instantiate throws its own
                    // Fragment.InstantiationException.
                    throw new RuntimeException(e);
                }
                fragment.host = this;
            }
            fragment.onAttach(context);
        }
        @Override public void onCreate(Bundle state) { super.onCreate(state); fragment.onCreate(state); }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return fragment.onCreateView(inflater, container, state);
        }
        @Override public void onStart() { super.onStart(); fragment.onStart(); }
        @Override public void onResume() { super.onResume(); fragment.onResume(); }
        @Override public void onPause() { super.onPause(); fragment.onPause(); }
        @Override public void onStop() { super.onStop(); fragment.onStop(); }
        @Override public void onDestroyView() { super.onDestroyView(); fragment.onDestroyView(); }
        @Override public void onDetach() { super.onDetach(); fragment.onDetach(); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
