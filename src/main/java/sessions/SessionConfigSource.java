package sessions;

import dg.v_2;

public interface SessionConfigSource {

    public static final class DefaultImpls {
        /**
         * Returns at once without using the continuation. Sources with nothing to reload use this.
         */
        public static Object refresh(SessionConfigSource sessionConfigSource, hg.d_2<? super v_2> continuation) {
            return v_2.a;
        }
    }

    Boolean isSessionEnabled();

    bh.a_2 getRestartTimeout();

    Object refresh(hg.d_2<? super v_2> continuation);

    Double getSamplingRate();
}
