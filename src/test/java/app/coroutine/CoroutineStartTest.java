package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayDeque;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;

public class CoroutineStartTest {

    /** Queues every dispatched block until the test runs it. */
    static class QueueDispatcher extends CoroutineDispatcher {
        final ArrayDeque<Runnable> queue = new ArrayDeque<>();

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            queue.add(block);
        }
    }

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

        Throwable failure() {
            return ((Result.Failure) result).exception;
        }
    }

    private final QueueDispatcher dispatcher = new QueueDispatcher();
    private final Completion completion = new Completion(dispatcher);
    private final Function2<String, Continuation<? super Object>, Object> length = (s, c) -> s.length();

    @Test
    public void cancellableStartRunsThroughTheInterceptor() {
        CoroutineStartKtKt.startCoroutineCancellable(length, "abc", completion, null);
        assertNull(completion.result);
        dispatcher.queue.remove().run();
        assertEquals(3, completion.result);

        Continuation<Unit> coroutine = IntrinsicsKt.createCoroutineUnintercepted(c -> "run", completion);
        CoroutineStartKtKt.startContinuationCancellable(coroutine, completion);
        assertTrue(completion.result.equals(3) && dispatcher.queue.size() == 1);
        dispatcher.queue.remove().run();
        assertEquals("run", completion.result);
    }

    @Test
    public void directStartRunsAtOnceOrSuspends() {
        UndispatchedStartKtKt.startCoroutineUninterceptedOrReturn(length, "abcd", completion);
        assertEquals(4, completion.result);
        assertTrue(dispatcher.queue.isEmpty());

        Continuation<?>[] saved = new Continuation<?>[1];
        Function2<String, Continuation<? super Object>, Object> waits = (s, c) -> {
            saved[0] = c;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };
        UndispatchedStartKtKt.startCoroutineUninterceptedOrReturn(waits, "x", completion);
        assertEquals(4, completion.result);
        ((Continuation<Object>) saved[0]).resumeWith("later");
        assertEquals("later", completion.result);

        Function2<String, Continuation<? super Object>, Object> fails = (s, c) -> {
            throw new IllegalStateException("boom");
        };
        UndispatchedStartKtKt.startCoroutineUninterceptedOrReturn(fails, "x", completion);
        assertEquals("boom", completion.failure().getMessage());
    }

    @Test
    public void failureIsDeliveredAndRethrown() {
        Continuation<Object> broken = new Completion(EmptyCoroutineContext.INSTANCE) {
            @Override
            public void resumeWith(Object result) {
                throw new IllegalStateException("broken");
            }
        };
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
                () -> CoroutineStartKtKt.startContinuationCancellable(broken, completion));
        assertSame(thrown, completion.failure());

        Completion refused = new Completion(new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                throw new IllegalStateException("refused");
            }
        });
        assertThrows(IllegalStateException.class,
                () -> CoroutineStartKtKt.startCoroutineCancellable(length, "abc", refused, null));
        assertEquals("refused", refused.failure().getMessage());
    }
}
