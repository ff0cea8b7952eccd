/*
 * Completes a fragment state change that was waiting on an animation. When the animation ends and
 * the fragment still has an animatingView, it clears that view and asks the host to move the
 * fragment to its pending nextState; a repeated end callback then does nothing.
 */
package unnamed;

import android.view.animation.Animation;

final class FragmentAnimationListener implements Animation.AnimationListener {

    final FragmentHost fragmentHost;
    final BaseFragment fragment;

    FragmentAnimationListener(FragmentHost fragmentHost, BaseFragment fragment) {
        this.fragmentHost = fragmentHost;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.animatingView != null) {
            fragment.animatingView = null;
            fragmentHost.moveToState(fragment, fragment.nextState, 0, 0, false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
