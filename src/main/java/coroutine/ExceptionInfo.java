package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A context made of elements, each found by its key.
 */
public interface ExceptionInfo {
    Element get(Key key);

    Object fold(Object initial, Function2 operation);

    interface Key {
    }

    interface Element extends ExceptionInfo {
        Key getKey();

        final class DefaultImpls {
            private DefaultImpls() {
            }

            /** A single element folds as itself. */
            public static Object fold(Element element, Object initial, Function2 operation) {
                Intrinsics.checkNotNullParameter(operation, "operation");
                return operation.invoke(initial, element);
            }

            /** A single element answers only its own key. */
            public static Element get(Element element, Key key) {
                Intrinsics.checkNotNullParameter(key, "key");
                return Intrinsics.areEqual(element.getKey(), key) ? element : null;
            }
        }
    }
}
