/*
 * Coroutine context element stored under ExceptionHandlerSpec.KEY. handleException gets the getter
 * through getPreHandler, calls it again on every exception, and passes the exception on only when
 * the result is a Thread.UncaughtExceptionHandler. On other API levels it does nothing. An
 * exception thrown by invoke leaves the method as the declared IllegalAccessException or
 * InvocationTargetException.
 */
package app.crash.handler;

import android.os.Build;

import coroutine.AbstractElement;
import coroutinex.ExceptionHandlerSpec;

import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Passes exceptions on to the thread's uncaught exception pre-handler on API levels 26 and 27.
 */
public final class UncaughtExceptionHandlerCompat extends AbstractElement implements ExceptionHandlerSpec {

    public UncaughtExceptionHandlerCompat() {
        super(ExceptionHandlerSpec.KEY);
    }

    // holds this until the pre-handler lookup has been done
    private volatile Object _preHandler = this;

    @Override
    public void handleException(CoroutineContext context, final Throwable exception) throws IllegalAccessException, InvocationTargetException {

        // VERSION_CODES.O is 26 and P is 28, so this half-open test admits only 26 and 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            final Method preHandlerMethod = getPreHandler();
            Object preHandler = null;
            if (preHandlerMethod != null) {
                // A static method needs no receiver, and a null argument array counts as no
                // arguments.
                preHandler = preHandlerMethod.invoke(null, (Object[]) null);
            }
            Thread.UncaughtExceptionHandler exceptionPrevPreHandler = null;
            // instanceof is false for null, so a missing pre-handler leaves the variable null and
            // nothing is called.
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                exceptionPrevPreHandler = (Thread.UncaughtExceptionHandler) preHandler;
            }

            if (exceptionPrevPreHandler != null) {
                // Reports the exception against the calling thread.
                exceptionPrevPreHandler.uncaughtException(Thread.currentThread(), exception);

            }

        }

    }

    /**
     * Looks up the public static Thread.getUncaughtExceptionPreHandler once and caches the result,
     * null when it is missing or not public and static.
     */
    public final Method getPreHandler() {
        // Using this as the marker tells "not looked up yet" apart from a cached null, so a failed
        // lookup is not repeated.
        if (_preHandler == this) {
            Method m = null;
            try {
                // A missing method throws NoSuchMethodException, which the catch below turns into
                // a cached null, as it does any other Throwable.
                m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                if ((!Modifier.isPublic(m.getModifiers())) ||
                        (!Modifier.isStatic(m.getModifiers()))) {
                    m = null;
                }
            } catch (Throwable e) {
                m = null;
            }
            _preHandler = m;
            return m;
        } else {
            return (Method) _preHandler;
        }
    }

}
