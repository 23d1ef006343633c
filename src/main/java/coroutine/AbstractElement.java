package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base for a context element that keeps a single key and leaves fold and get to the interface's
 * default implementations.
 */
public abstract class AbstractElement implements ExceptionInfo.Element {
    public final ExceptionInfo.Key key;

    public AbstractElement(ExceptionInfo.Key key) {
        // Rejects a null key here, so getKey never returns null.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public Object fold(Object obj, Function2 function2) {
        return ExceptionInfo.Element.DefaultImpls.fold(this, obj, function2);
    }

    @Override
    public ExceptionInfo.Key getKey() {
        return this.key;
    }

    @Override
    public ExceptionInfo.Element get(ExceptionInfo.Key key) {
        return ExceptionInfo.Element.DefaultImpls.get(this, key);
    }
}
