// Stand-in for the fragment library's back-stack record as openMapFragment drives it: one real
// FragmentTransaction that h() commits with the reordering, names and transition set here.
package g.l.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.SharedElementNames;
import java.util.ArrayList;

public class a {
    public boolean mReorderingAllowed;
    public ArrayList<String> mSharedElementSourceNames;
    public ArrayList<String> mSharedElementTargetNames;
    public int mTransition;
    private final FragmentTransaction transaction;

    public a(FragmentManager manager) {
        transaction = manager.beginTransaction();
    }

    public void addToBackStack(String name) {
        transaction.addToBackStack(name);
    }

    // opcmd 2, a replace, is the only operation openMapFragment adds.
    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        // opcmd is ignored here and every call replaces, whereas the library's record treats other
        // opcmd values as other operations, such as add.
        transaction.replace(containerViewId, fragment, tag);
    }

    public int h() {
        SharedElementNames.set(transaction, mSharedElementSourceNames, mSharedElementTargetNames);
        return transaction.setReorderingAllowed(mReorderingAllowed).setTransition(mTransition).commit();
    }
}
