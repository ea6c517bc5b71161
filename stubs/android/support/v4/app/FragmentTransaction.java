// Stand-in for the Android support library's FragmentTransaction (not served here): a platform transaction on the fragments' hosts.
package android.support.v4.app;

public class FragmentTransaction {
    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) { this.transaction = transaction; }

    public FragmentTransaction replace(int containerId, Fragment fragment) { return replace(containerId, fragment, null); }
    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        transaction.replace(containerId, fragment.host, tag);
        return this;
    }
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }
    public int commit() { return transaction.commit(); }
}
