/*
 * A context key that can stand for a narrower type under a base key. It records the outermost base
 * key and a cast function, so a lookup matches either this key or that base key, and castElement
 * narrows a found element to this key's type.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey implements CoroutineContext.Key {
    public final Function1 safeCast;
    public final CoroutineContext.Key topKey;

    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Flattens chains of keys: if the base is itself an AbstractKey, its topKey is taken, so a
        // key built on a key built on K still has K as topKey.
        this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topKey : baseKey;
    }

    public final boolean isSameKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    public final CoroutineContext.Element castElement(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
