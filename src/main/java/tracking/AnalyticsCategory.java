package tracking;

// "from" values of the analytics events
public class AnalyticsCategory {

    /**
     * Sent as is as an event value, so renaming it changes the reported data.
     */
    public static final String MEDIA_UPLOAD = "media_upload";
}
