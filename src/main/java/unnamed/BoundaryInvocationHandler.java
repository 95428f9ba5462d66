package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Carries calls across the WebView support-library boundary, where each side knows the other's
 * interfaces only by name: a call on this handler runs the delegate's method of the same name and
 * parameter types.
 */
public final class BoundaryInvocationHandler implements InvocationHandler {
    public final Object delegate;

    public BoundaryInvocationHandler(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return delegate.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /** The other way: a typed view of a handler that the WebView side hands over. */
    public static <T> T as(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
