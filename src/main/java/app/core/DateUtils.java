/*
 * Formats and parses dates with four shared SimpleDateFormat patterns, turning null input into
 * null output instead of an exception.
 */
package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SS");

    public final static String format(Date date, SimpleDateFormat format){
        if (date == null || format == null){
            return null;
        }

        return format.format(date);
    }

    /**
     * A null date or format, and text the pattern cannot parse, all give null, so a caller cannot
     * tell bad text from absent text.
     */
    public final static Date parse(String date, SimpleDateFormat format) {
        try {
            if (date == null || format == null) {
                return null;
            }

            return format.parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
