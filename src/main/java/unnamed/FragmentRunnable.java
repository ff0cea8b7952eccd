/*
 * Runnable that makes the given FragmentHost execute its pending actions when it runs.
 */
package unnamed;

final class FragmentRunnable implements Runnable {

    final FragmentHost fragmentHost;

    FragmentRunnable(FragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    @Override
    public void run() {
        fragmentHost.execPendingActions();
    }

}
