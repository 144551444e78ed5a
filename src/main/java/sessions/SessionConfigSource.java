/*
 * Contract for one source of session settings: nullable getters and a suspending refresh.
 */
package sessions;

import java.time.Duration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionConfigSource {

    public static final class DefaultImpls {
        /**
         * Returns Unit right away without suspending.
         */
        public static Object refresh(SessionConfigSource sessionConfigSource, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }

    Boolean isSessionEnabled();

    Duration getRestartTimeout();

    Object refresh(Continuation<? super Unit> continuation);

    Double getSamplingRate();
}
