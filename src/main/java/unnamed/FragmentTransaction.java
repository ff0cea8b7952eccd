package unnamed;

import java.util.ArrayList;

/**
 * Fragments to add to a FragmentHost. There is no back stack, so a commit has no id.
 */
final class FragmentTransaction extends Transaction {

    final FragmentHost fragmentHost;
    final ArrayList<BaseFragment> added = new ArrayList<>();

    FragmentTransaction(FragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    @Override
    public Transaction add(BaseFragment fragment) {
        added.add(fragment);
        return this;
    }

    @Override
    public int commit() {
        fragmentHost.enqueue(added);
        return -1;
    }

}
