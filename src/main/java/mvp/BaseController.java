package mvp;

/**
 * Runs one state at a time; a state's start may itself move on to the next state.
 */
public abstract class BaseController {

    public BasePresenter state;

    public void transitionTo(BasePresenter next) {
        // The old state stops before the next enters; the first call has none to stop.
        if (state != null) {
            state.stop();
        }
        state = next;
        // start may call transitionTo again, nesting the change.
        next.enter();
        next.start();
    }

    /**
     * The idle state the controller returns to when it stops.
     */
    public static class ResetState extends BasePresenter {
        public ResetState(BaseController controller) {
            super(controller);
        }
    }
}
