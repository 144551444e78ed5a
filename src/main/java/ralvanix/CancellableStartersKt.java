/*
 * Starts coroutines through the dispatcher's cancellable resume path, so the coroutine begins on
 * its context's interceptor with a Unit value. If creating, intercepting or dispatching throws,
 * the failure is reported to a separate completion continuation and then rethrown unchecked. The
 * default-argument bridge substitutes a null cancellation callback when its mask says that
 * argument was left out.
 */
package ralvanix;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CancellableStartersKt {
    // Resumes the completion with the failure, then rethrows it.
    private static final void handleCoroutineException(Continuation<?> context, Throwable e) {
        // If resumeWith itself throws, that exception is rethrown in place of e.
        try {
            Result.Companion companion = Result.Companion;
            context.resumeWith(ResultKt.createFailure(e));
            // Caught just below and passed through rethrow$, which lets any Throwable leave
            // without a throws clause.
            throw e;
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    public static final void startCoroutineCancellable(Continuation<? super Unit> continuation, Continuation<?> fatalCompletion) {
        try {
            // Interception wraps the continuation so that resuming it goes through the context's
            // dispatcher instead of running inline.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // onCancellation is left at its default, null.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            handleCoroutineException(fatalCompletion, e);
        }
    }

    public static final <R, T> void startCoroutineCancellableWithCancel(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> fatalCompletion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, r, fatalCompletion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            handleCoroutineException(fatalCompletion, e);
        }
    }

    public static void startCoroutineCancellableWithCancelDefault(Function2 kBlock, Object kReceiver, Continuation fatalCompletion, Function1 onCancellation, int i, Object obj) {
        // Mask bit 4 marks onCancellation as omitted, e.g. a mask of 4 replaces whatever was
        // passed with null.
        if ((i & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellableWithCancel(kBlock, kReceiver, fatalCompletion, onCancellation);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape a method without a throws
     * clause; the return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
