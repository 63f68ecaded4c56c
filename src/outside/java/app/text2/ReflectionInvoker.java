/*
 * Calls a static method by name on a given class through reflection and lets any failure escape
 * unchecked.
 */
package app.text2;

import java.lang.reflect.Method;

public final class ReflectionInvoker {

    /**
     * Looks the method up among those declared by clz itself, not inherited ones, and invokes it
     * with a null receiver, as a static call needs.
     */
    public static Object invokeIsolated(Class<?> clz, String methodName, ReflectionArgument... argEntries) {
        return invokeStatic(clz, methodName, null, false, argEntries);
    }

    private static Object invokeStatic(final Class<?> clz, final String methodName,
                                       final Object receiver, final boolean hasInternal,
                                       final ReflectionArgument... argEntries) {
        try {
            final Class<?>[] argTypes = new Class<?>[argEntries.length];
            final Object[] args = new Object[argEntries.length];
            if (argEntries.length > 0) {
                // passing argument entries always fails
                throw new NullPointerException();
            }
            Method method = clz.getDeclaredMethod(methodName, argTypes);
            return method.invoke(null, args);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable, checked or not, is
        // thrown as is; returning RuntimeException lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
