// Stand-in for the fragment library's back-stack record as openMapFragment drives it: one real
// FragmentTransaction that h() commits with the reordering, names and transition set here.
package g.l.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.SharedElementNames;
import java.util.ArrayList;

public class a {
    public boolean p;
    public ArrayList<String> n;
    public ArrayList<String> o;
    public int f;
    private final FragmentTransaction transaction;

    public a(FragmentManager manager) {
        transaction = manager.beginTransaction();
    }

    public void c(String name) {
        transaction.addToBackStack(name);
    }

    // op 2, a replace, is the only operation openMapFragment adds.
    public void e(int containerViewId, Fragment fragment, String tag, int op) {
        transaction.replace(containerViewId, fragment, tag);
    }

    public int h() {
        SharedElementNames.set(transaction, n, o);
        return transaction.setReorderingAllowed(p).setTransition(f).commit();
    }
}
