/*
 * Singleton ObjectEncoder for AppInfo values that prepares one FieldDescriptor per field in its
 * static initializer: languageOption, isUsingLegacyApi and sdkVersion, each carrying a property
 * from ProtoTagBuilder with tags 3, 4 and 5 respectively. encode casts its arguments to AppInfo
 * and ObjectEncoderContext, so arguments of other types fail with ClassCastException.
 */
package app.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class AppInfoEncoder implements ObjectEncoder {
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    static final AppInfoEncoder INSTANCE = new AppInfoEncoder();
    private static final FieldDescriptor LANGUAGE_OPTION_FIELD;
    private static final FieldDescriptor IS_USING_LEGACY_API_FIELD;
    private static final FieldDescriptor SDK_VERSION_FIELD;

    static {
        // Each descriptor is built in three steps: a named builder, a ProtoTagBuilder given the
        // tag, then withProperty attaching that builder's build() result.
        FieldDescriptor.Builder languageBuilder = FieldDescriptor.builder("languageOption");
        ProtoTagBuilder languageOption = new ProtoTagBuilder();
        languageOption.setTag(3);
        LANGUAGE_OPTION_FIELD = languageBuilder.withProperty(languageOption.build()).build();
        FieldDescriptor.Builder legacyBuilder = FieldDescriptor.builder("isUsingLegacyApi");
        ProtoTagBuilder legacyOption = new ProtoTagBuilder();
        legacyOption.setTag(4);
        IS_USING_LEGACY_API_FIELD = legacyBuilder.withProperty(legacyOption.build()).build();
        FieldDescriptor.Builder sdkBuilder = FieldDescriptor.builder("sdkVersion");
        ProtoTagBuilder sdkOption = new ProtoTagBuilder();
        sdkOption.setTag(5);
        SDK_VERSION_FIELD = sdkBuilder.withProperty(sdkOption.build()).build();
    }

    private AppInfoEncoder() {}

    @Override
    public final void encode(Object value, Object context) throws IOException {
        AppInfo info = (AppInfo) value;
        ObjectEncoderContext ctx = (ObjectEncoderContext) context;
        throw null;
    }
}
