// Part of the g.l.b.a stand-in: sets a transaction's package-private shared-element name lists.
package androidx.fragment.app;

import java.util.ArrayList;

public class SharedElementNames {
    public static void set(FragmentTransaction transaction, ArrayList<String> sources, ArrayList<String> targets) {
        transaction.mSharedElementSourceNames = sources;
        transaction.mSharedElementTargetNames = targets;
    }
}
