/*
 * Wraps Java reflection so that lookup and invocation failures come back as null instead of
 * exceptions. The usual path is to resolve a class with classForName or loadClassFromContext, then
 * find a Method with getDeclaredMethodSafe or getMethodSafe, then call it through
 * invokeMethodSafe. Each step's null must be checked before the next. All helpers share the same
 * guard and the same handler for unexpected errors.
 */
package billing

import android.content.Context
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Each helper returns null when CrashShieldHandler disables this class, when lookup or invocation
 * fails, or after reporting any other Throwable; callers must handle null.
 */
object ReflectionUtils {
    @JvmStatic
    fun classForName(className: String): Class<*>? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) {
            return null
        }
        try {
            // The inner try silently maps only the expected lookup failure to null, while the
            // outer catch reports any other Throwable to CrashShieldHandler.
            return try {
                // Class.forName resolves with the caller's class loader and initializes the class.
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                null
            }
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, ReflectionUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun loadClassFromContext(context: Context, className: String): Class<*>? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) {
            return null
        }
        try {
            return try {
                // Unlike classForName, this uses the given context's class loader, and
                // ClassLoader.loadClass does not initialize the class.
                context.classLoader.loadClass(className)
            } catch (e: ClassNotFoundException) {
                null
            }
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, ReflectionUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun getDeclaredMethodSafe(
        clazz: Class<*>,
        methodName: String,
        vararg args: Class<*>?
    ): Method? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) {
            return null
        }
        try {
            return try {
                // getDeclaredMethod finds methods of any visibility, but only those declared on
                // clazz itself, not inherited ones.
                clazz.getDeclaredMethod(methodName, *args)
            } catch (e: NoSuchMethodException) {
                null
            }
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, ReflectionUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun getMethodSafe(clazz: Class<*>, methodName: String, vararg args: Class<*>?): Method? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) {
            return null
        }
        try {
            return try {
                // getMethod finds only public methods, including inherited ones.
                clazz.getMethod(methodName, *args)
            } catch (e: NoSuchMethodException) {
                null
            }
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, ReflectionUtils::class.java)
        }
        return null
    }

    @JvmStatic
    fun invokeMethodSafe(clazz: Class<*>, method: Method, obj: Any?, vararg args: Any?): Any? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) {
            return null
        }
        try {
            // A null obj is passed through uncast, as reflection expects for static methods. cast
            // throws ClassCastException for a mismatched obj, which goes to CrashShieldHandler.
            var receiver = obj
            if (obj != null) {
                receiver = clazz.cast(obj)
            }
            return try {
                // An exception thrown by the invoked method arrives as InvocationTargetException
                // and becomes a silent null, so callers cannot tell it apart from a method that
                // returned null. Wrong argument types raise IllegalArgumentException, which is
                // reported instead.
                method.invoke(receiver, *args)
            } catch (e: IllegalAccessException) {
                null
            } catch (e: InvocationTargetException) {
                null
            }
        } catch (error: Throwable) {
            CrashShieldHandler.handleThrowable(error, ReflectionUtils::class.java)
        }
        return null
    }
}
