/*
 * Transformer that returns its input unchanged after casting it to byte[]; an input that is not a
 * byte array throws ClassCastException, while null passes through.
 */
package app.encoding;

public final class ByteArrayTransformer implements com.google.android.datatransport.Transformer {
    public static final ByteArrayTransformer INSTANCE = new ByteArrayTransformer();

    private ByteArrayTransformer() {}

    @Override
    public final Object apply(Object input) {
        return (byte[]) input;
    }
}
