@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Resumes [completion] through its interceptor with [Unit]; a failure is delivered to
 * [errorCompletion] and rethrown.
 */
fun startContinuationCancellable(completion: Continuation<Unit>, errorCompletion: Continuation<*>) {
    // A failure is delivered to errorCompletion and then still rethrown, so the caller sees the
    // exception as well.
    try {
        completion.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        errorCompletion.resumeWithException(e)
    }
}

/**
 * Starts this suspending block with [receiver] and [completion], resuming it through the
 * interceptor in a cancellable way; [onCancellation] is passed on to the resumption.
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    runSafely(completion) {
        // The coroutine is created without a dispatcher, and intercepted() then wraps it so that
        // even its first step runs through the context's interceptor.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

/**
 * Runs [block]; a failure is delivered to [completion] and rethrown.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

/**
 * The failure completes the continuation first and is then rethrown, which lets callers treat this
 * as a non-returning call.
 */
private fun Continuation<*>.resumeWithException(e: Throwable): Nothing {
    resumeWith(Result.failure(e))
    throw e
}
