package mime;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

// MIME types of picked media files
public class MimeUtils {

    // The file's MIME type from its extension, or "" when unknown
    public static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        String type = null;
        int dot = path.lastIndexOf('.');
        // Needs a character after the dot. Names like "a." or names without a dot go to the
        // name-based guess.
        if (dot >= 0 && dot < path.length() - 1) {
            // Locale.US, so lowercasing does not depend on the device locale.
            String extension = path.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type == null) {
            // Falls back to the JDK's table of file names.
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type == null ? "" : type;
    }
}
