/*
 * Declares a callback that carries a coroutine context and is resumed with one result object.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
