package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds JDK dynamic proxies whose handler forwards each call to a target object.
 */
public class ProxyFactory
{
	@SuppressWarnings("unchecked")
	public static <T> T newProxy(Object target, ProxyHandler<T> proxyHandler, Class<?>... proxyInterfaces)
		throws IllegalArgumentException
	{
		proxyHandler.setTarget((T)target);
		// The interfaces must be visible from this class's loader, or newProxyInstance throws
		// IllegalArgumentException.
		return (T)Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), proxyInterfaces, proxyHandler);
	}

	public static <T> T newTypedProxy(Object target, Class<T> proxyInterface, ProxyHandler<T> proxyHandler)
		throws IllegalArgumentException
	{
		// A target made by this method already carries ProxyMarker and is returned as is, so
		// wrapping twice does not stack handlers.
		if (target instanceof ProxyMarker)
		{
			@SuppressWarnings("unchecked")
			T result = (T) target;
			return result;
		}

		// setTarget overwrites, so each handler instance serves one proxy.
		proxyHandler.setTarget((T) target);
		@SuppressWarnings("unchecked")
		T result = (T) Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), new Class<?>[] { proxyInterface, ProxyMarker.class }, proxyHandler);
		return result;
	}

	private ProxyFactory()
	{
	}

	/**
	 * Invocation handler that forwards every call to its target.
	 */
	public static abstract class ProxyHandler<T> implements InvocationHandler
	{
		private T target;

		protected T getTarget()
		{
			return target;
		}

		void setTarget(T target)
		{
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			try
			{
				// The interface method is invoked directly when the target is an instance of the
				// method's declaring interface; otherwise the public method with the same name and
				// parameter types is looked up on the target's class. Reflection errors are logged
				// and null is returned. For a primitive return type, a null result makes the proxy
				// throw NullPointerException.
				Method targetMethod = method.getDeclaringClass().isInstance(getTarget())
					? method
					: getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());

				// This proxy facility assumes all methods of the proxy
				// interface are also found in the target
				return targetMethod.invoke(getTarget(), args);
			}
			catch (IllegalArgumentException ex)
			{
				LogUtils.logException("", ex);
				return null;
			}
			catch (IllegalAccessException ex)
			{
				LogUtils.logException("", ex);
				return null;
			}
			catch (NoSuchMethodException ex)
			{
				LogUtils.logException("", ex);
				return null;
			}
			catch (InvocationTargetException ex)
			{
				// Unwrapped so callers see the target's own exception instead of the reflection
				// wrapper.
				throw ex.getTargetException();
			}
		}
	}

	/**
	 * Marker interface to avoid unnecessary wrapping
	 */
	private interface ProxyMarker
	{
	}
}
