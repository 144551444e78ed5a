package app.encoding;

import java.io.IOException;

final class AppInfoEncoder implements hc.d_2 {
    /**
     * The private constructor makes this the only instance.
     */
    static final AppInfoEncoder INSTANCE = new AppInfoEncoder();
    private static final hc.c_2 LANGUAGE_OPTION_FIELD;
    private static final hc.c_2 IS_USING_LEGACY_API_FIELD;
    private static final hc.c_2 SDK_VERSION_FIELD;

    static {
        hc.c_2.b_2 languageBuilder = hc.c_2.a("languageOption");
        ProtoTagBuilder languageOption = new ProtoTagBuilder();
        languageOption.setTag(3);
        LANGUAGE_OPTION_FIELD = languageBuilder.b(languageOption.build()).a();
        hc.c_2.b_2 legacyBuilder = hc.c_2.a("isUsingLegacyApi");
        ProtoTagBuilder legacyOption = new ProtoTagBuilder();
        legacyOption.setTag(4);
        IS_USING_LEGACY_API_FIELD = legacyBuilder.b(legacyOption.build()).a();
        hc.c_2.b_2 sdkBuilder = hc.c_2.a("sdkVersion");
        ProtoTagBuilder sdkOption = new ProtoTagBuilder();
        sdkOption.setTag(5);
        SDK_VERSION_FIELD = sdkBuilder.b(sdkOption.build()).a();
    }

    private AppInfoEncoder() {}

    @Override
    public final void a(Object value, Object context) throws IOException {
        AppInfo info = (AppInfo) value;
        hc.e_2 ctx = (hc.e_2) context;
        throw null;
    }
}
