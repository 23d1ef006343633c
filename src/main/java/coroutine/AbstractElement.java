/*
 * A base for coroutine context elements that keeps one fixed key and passes fold, get, minusKey
 * and plus to the Kotlin default element implementations, so a subclass only has to supply its key
 * and its own data.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements CoroutineContext.Element {
    /**
     * Set once in the constructor and returned by getKey, which the default get and minusKey
     * compare against when deciding whether this element matches.
     */
    public final CoroutineContext.Key key;

    public AbstractElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
