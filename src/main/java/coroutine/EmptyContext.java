/*
 * A single shared coroutine context with no elements: get finds nothing, fold hands back its
 * initial value, and removing a key leaves it empty.
 */
package coroutine;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();
    private static final long serialVersionUID = 0;

    /**
     * Deserialization calls this to swap in INSTANCE, so reading a serialized empty context still
     * gives the one shared object.
     */
    private final Object readResolve() {
        return INSTANCE;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // With no elements the operation is never called, so the initial value comes back
        // unchanged.
        return initial;
    }

    /** Adding to the empty context gives the other context itself. */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    /** There is nothing to remove, so the context stays empty. */
    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    /**
     * Every instance hashes to the same constant, which fits there being only one shared instance.
     */
    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
