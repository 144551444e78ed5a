package app.encoding;

import java.io.IOException;

final class ErrorCodeEncoder implements hc.d_2 {
    /**
     * The private constructor makes this the only instance.
     */
    static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();
    private static final hc.c_2 ERROR_CODE_FIELD;

    static {
        // The "errorCode" field is built once, when the class loads, and carries tag 1.
        hc.c_2.b_2 builder = hc.c_2.a("errorCode");
        ProtoTagBuilder annotation = new ProtoTagBuilder();
        annotation.setTag(1);
        ERROR_CODE_FIELD = builder.b(annotation.build()).a();
    }

    private ErrorCodeEncoder() {}

    @Override
    public final void a(Object value, Object context) throws IOException {
        ErrorCodeInfo record = (ErrorCodeInfo) value;
        hc.e_2 ctx = (hc.e_2) context;
        throw null;
    }
}
