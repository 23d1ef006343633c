package mvp;

/**
 * A state of a {@link BaseController}: entered, started and stopped by the controller's
 * transitionTo.
 */
public abstract class BasePresenter {

    public BaseController controller;

    public BasePresenter(BaseController controller) {
        this.controller = controller;
    }

    /**
     * Takes over the previous state's controller.
     */
    public BasePresenter(BasePresenter previous) {
        this(previous.getController());
    }

    public BaseController getController() {
        return controller;
    }

    /**
     * These hooks do nothing unless overridden.
     */
    public void enter() {
    }

    public void start() {
    }

    public void stop() {
    }
}
