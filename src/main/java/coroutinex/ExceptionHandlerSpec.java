package coroutinex;

import coroutine.ExceptionInfo;

/**
 * Context element that handles an exception nobody caught.
 */
public interface ExceptionHandlerSpec extends ExceptionInfo.Element {
    ExceptionInfo.Key KEY = new ExceptionInfo.Key() {
    };

    void handleException(ExceptionInfo context, Throwable exception) throws Exception;
}
