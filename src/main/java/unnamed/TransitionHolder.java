package unnamed;

/**
 * Passed to TransitionFactory's create methods; it holds one transition and reset clears it.
 */
public interface TransitionHolder {
    Loader getTransition();

    void setTransition(Object transition);

    void reset();
}
