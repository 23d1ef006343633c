package coroutine;

/**
 * Callback that receives a result or failure through resumeWith, within the context returned by
 * getContext.
 */
public interface Continuation {
    ExceptionInfo getContext();

    void resumeWith(Object obj);
}
