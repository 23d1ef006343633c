package coroutinex;

import kotlin.coroutines.CoroutineContext;

/**
 * Context element that handles an exception nobody caught.
 */
public interface ExceptionHandlerSpec extends CoroutineContext.Element {
    /**
     * One shared key, under which every implementation is found in a context.
     */
    CoroutineContext.Key KEY = new CoroutineContext.Key() {
    };

    void handleException(CoroutineContext context, Throwable exception) throws Exception;
}
