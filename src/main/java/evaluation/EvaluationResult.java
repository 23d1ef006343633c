package evaluation;

/**
 * One prestart frame's evaluation: the action checked, its result and the time left.
 */
public class EvaluationResult {
    public int actionType;
    public int result;
    /**
     * Milliseconds left for the action when this frame was evaluated.
     */
    public int remainMs;

    public EvaluationResult(int actionType, int result, int remainMs) {
        this.actionType = actionType;
        this.result = result;
        this.remainMs = remainMs;
    }
}
