/*
 * Starts a suspending lambda directly on the calling thread without interception, and runs a block
 * inside a scope coroutine, returning either its result or the suspension marker. startCoroutine
 * installs the completion's thread context around the call, reports any exception as a failure to
 * the completion, and resumes the completion with the value only when the lambda finished without
 * suspending. runCoroutineUninterceptedOrReturn turns the block's outcome into a completion
 * attempt on the scope, then reports suspension while children run or unwraps the final state.
 */
package ralvanix;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class CoroutineStartersKt {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> kBlock, R receiver, Continuation<? super T> completion) {
        // The lambda receives and later resumes completion2, the value returned by the debug
        // probe, not the raw completion.
        Continuation completion2 = DebugProbesKt.probeCoroutineCreated(completion);
        Object startCoroutineUninterceptedOrReturn;
        try {
            CoroutineContext context = completion.getContext();
            // The context's thread-local elements are installed for the call and restored in
            // finally, even when the lambda throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                startCoroutineUninterceptedOrReturn = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(kBlock, 2)).invoke(receiver, completion2);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion2.resumeWith(ResultKt.createFailure(e));
            return;
        }
        // A suspended lambda resumes completion2 itself later, so only an immediate result is
        // delivered here.
        if (kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() != startCoroutineUninterceptedOrReturn) {
            completion2.resumeWith(startCoroutineUninterceptedOrReturn);
        }
    }

    public static final <T, R> Object runCoroutineUninterceptedOrReturn(ScopeCoroutine<? super T> it, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2) {
        try {
            Object result = null;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(function2, 2)).invoke(receiver, it);
            } catch (Throwable it2) {
                // A thrown exception becomes a CompletedExceptionally so it passes through the
                // same completion logic as a normal result.
                result = new CompletedExceptionally(it2, false);
            }
            Object result3 = result;
            if (result3 != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                Object state = it.makeCompletingOnce$kotlinx_coroutines_core(result3);
                // Children are still running, so the scope finishes later and the caller sees
                // suspension.
                if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                if (state instanceof CompletedExceptionally) {
                    // A failed final state is thrown to the caller as its cause.
                    throw ((CompletedExceptionally) state).cause;
                }
                // Unwraps the job's stored state into the plain result value.
                return JobSupportKt.unboxState(state);
            }
            return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
