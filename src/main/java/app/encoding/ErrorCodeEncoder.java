/*
 * Singleton ObjectEncoder for ErrorCodeInfo records, with one FieldDescriptor named errorCode
 * built once in the static initializer and carrying a ProtoTagBuilder property with tag 1. encode
 * casts its arguments to ErrorCodeInfo and ObjectEncoderContext, so other types fail with
 * ClassCastException.
 */
package app.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class ErrorCodeEncoder implements ObjectEncoder {
    static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();
    private static final FieldDescriptor ERROR_CODE_FIELD;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("errorCode");
        ProtoTagBuilder annotation = new ProtoTagBuilder();
        annotation.setTag(1);
        ERROR_CODE_FIELD = builder.withProperty(annotation.build()).build();
    }

    private ErrorCodeEncoder() {}

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ErrorCodeInfo record = (ErrorCodeInfo) value;
        ObjectEncoderContext ctx = (ObjectEncoderContext) context;
        throw null;
    }
}
