/*
 * Tests the coroutine start helpers in CoroutineStartKt and UndispatchedStartKt using hand-written
 * continuations rather than a coroutine scope. A Completion records whatever it is resumed with.
 * Its dispatcher only queues blocks, so the test decides when dispatched work runs and can observe
 * a result that has not arrived yet. Cancellable starts go through that dispatcher. The
 * undispatched start runs the block on the calling thread, and it completes at once, completes
 * later on resume, or completes with the thrown failure.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayDeque;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;

public class CoroutineStartTest {

    /** Keeps what it is resumed with (a value, or Result.Failure). */
    static class Completion implements Continuation<Object> {
        final CoroutineContext context;
        Object result;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        public CoroutineContext getContext() {
            return context;
        }

        public void resumeWith(Object result) {
            this.result = result;
        }

        /**
         * Kotlin's Result is an inline class, so on the JVM resumeWith receives either the raw
         * value or a Result.Failure; this cast is only valid after a failure.
         */
        Throwable failure() {
            return ((Result.Failure) result).exception;
        }
    }

    /** Queues every dispatched block until the test runs it. */
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /**
     * The completion's context is the dispatcher itself. As a CoroutineContext element it is also
     * the ContinuationInterceptor that the cancellable starts look up.
     */
    private final Completion completion = new Completion(new CoroutineDispatcher() {
        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            queue.add(block);
        }
    });
    /**
     * A suspend lambda seen from Java: it takes the receiver and the continuation as arguments and
     * returns the string length at once, never suspending.
     */
    private final Function2<String, Continuation<? super Object>, Object> length = (s, c) -> s.length();

    @Test
    public void cancellableStartsRunThroughTheInterceptor() {
        CoroutineStartKt.startCoroutineCancellable(length, "abc", completion, null);
        // Nothing has run yet, because the start only handed a block to the dispatcher's queue.
        assertNull(completion.result);
        queue.remove().run();
        // Running the queued block executes the lambda and resumes the completion with
        // "abc".length, which is 3.
        assertEquals(3, completion.result);

        // createCoroutineUnintercepted gives a continuation that has not started.
        // startContinuationCancellable intercepts it, so this block also waits in the queue and
        // the old result 3 stays until it runs.
        CoroutineStartKt.startContinuationCancellable(IntrinsicsKt.createCoroutineUnintercepted(c -> "run", completion), completion);
        assertEquals(3, completion.result);
        queue.remove().run();
        assertEquals("run", completion.result);
    }

    @Test
    public void directStartRunsAtOnceOrSuspends() {
        // The undispatched start calls the lambda on this thread, and because it returns a value
        // the completion already holds 4 with nothing queued.
        UndispatchedStartKt.startCoroutineUninterceptedOrReturn(length, "abcd", completion);
        assertEquals(4, completion.result);

        Continuation<?>[] saved = new Continuation<?>[1];
        // This lambda saves its continuation and returns COROUTINE_SUSPENDED, so the start leaves
        // the completion alone until the saved continuation is resumed.
        UndispatchedStartKt.startCoroutineUninterceptedOrReturn((String s, Continuation<? super Object> c) -> {
            saved[0] = c;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }, "x", completion);
        assertEquals(4, completion.result);
        ((Continuation<Object>) saved[0]).resumeWith("later");
        // Resuming the saved continuation passes "later" straight through to the completion.
        assertEquals("later", completion.result);

        // A throw inside the block is caught and delivered to the completion as a failure, instead
        // of escaping the start call.
        UndispatchedStartKt.startCoroutineUninterceptedOrReturn((String s, Continuation<? super Object> c) -> {
            throw new IllegalStateException("boom");
        }, "x", completion);
        assertEquals("boom", completion.failure().getMessage());
        // None of the undispatched starts touched the dispatcher.
        assertEquals(0, queue.size());
    }

    @Test
    public void failureIsDeliveredAndRethrown() {
        // The continuation to start throws whenever it is resumed, and completion serves as the
        // place that receives the failure.
        Continuation<Object> broken = new Completion(EmptyCoroutineContext.INSTANCE) {
            @Override
            public void resumeWith(Object result) {
                throw new IllegalStateException("broken");
            }
        };
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
                () -> CoroutineStartKt.startContinuationCancellable(broken, completion));
        // The same exception object is both rethrown to the caller and resumed into completion.
        assertSame(thrown, completion.failure());

        // A dispatcher that refuses every block makes the start fail before the lambda can run.
        Completion refused = new Completion(new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                throw new IllegalStateException("refused");
            }
        });
        assertThrows(IllegalStateException.class,
                () -> CoroutineStartKt.startCoroutineCancellable(length, "abc", refused, null));
        // The refusal is thrown to the caller and also recorded in the refused completion, whose
        // own dispatcher threw it.
        assertEquals("refused", refused.failure().getMessage());
    }
}
