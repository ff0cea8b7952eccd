package unnamed;

public abstract class TransitionFactory {
    public abstract Loader createTransition(TransitionHolder transitionHolder);

    public abstract Loader createSharedElementTransition(TransitionHolder transitionHolder);

    /**
     * Base factories report no support; subclasses that support transitions override this.
     */
    public boolean isTransitionSupported() {
        return false;
    }
}
