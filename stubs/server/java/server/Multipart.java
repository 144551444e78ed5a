// Replacement of the app's backend: reads the file part of a multipart/form-data upload and
// recognises the image it holds.
package server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Multipart {

    private Multipart() {
    }

    /** The bytes of the part with the given field name, or null. */
    static byte[] file(byte[] body, String contentType, String field) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (body == null || b < 0) return null;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            if (head.contains("name=\"" + field + "\"")) {
                byte[] out = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The content type of an image file by its first bytes, or null when it is no image. */
    static String imageType(byte[] f) {
        if (f.length > 3 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        if (f.length > 8 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G') return "image/png";
        if (f.length > 6 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F') return "image/gif";
        if (f.length > 12 && f[0] == 'R' && f[1] == 'I' && f[8] == 'W' && f[9] == 'E' && f[10] == 'B') return "image/webp";
        if (f.length > 2 && f[0] == 'B' && f[1] == 'M') return "image/bmp";
        return null;
    }

    /** Width and height when the JDK can read the image, else null. */
    static int[] imageSize(byte[] f) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(f))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return null;
            ImageReader r = readers.next();
            try {
                r.setInput(in);
                return new int[]{r.getWidth(0), r.getHeight(0)};
            } finally {
                r.dispose();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
