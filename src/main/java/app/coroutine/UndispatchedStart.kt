// The thread-context and debug-probe helpers used here are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Runs the suspending block at once on the caller's thread, with no dispatcher, under the
 * completion's thread context. If the block finishes without suspending, completion is resumed
 * right away.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).startCoroutineUninterceptedOrReturn(
        receiver: R, completion: Continuation<T>
) {
    startDirect(completion) { cont ->
        val context = completion.context
        // Installs the context's thread-local elements for the call. restoreThreadContext in the
        // finally block undoes them even when the block throws.
        val value = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, cont)//调用挂起函数
        } finally {
            restoreThreadContext(context, value)
        }
    }
}

@Suppress("UNCHECKED_CAST")
private inline fun <T> startDirect(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    val actualCompletion = probeCoroutineCreated(completion)
    // A throw from the block reaches the completion as a failure instead of going out to the
    // caller.
    val value = try {
        block(actualCompletion)
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the block will resume completion itself later, so only a direct
    // return value is passed on here.
    if (value !== COROUTINE_SUSPENDED)
        actualCompletion.resume(value as T)
}
