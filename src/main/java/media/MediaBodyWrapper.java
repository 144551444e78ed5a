/*
 * Returns a RequestBody that takes its type, length and content from the wrapped body, but writes
 * through a counting sink. Each chunk is reported to MediaSettings as bytes so far, total,
 * percentage and speed. Start is reported before writing, and stop is reported with the elapsed
 * milliseconds after the final flush.
 */
package media;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps an upload body so that MediaSettings hears when sending starts, how far it got and when
 * it ended.
 */
public class MediaBodyWrapper {

    public static RequestBody wrap(final RequestBody body, final MediaSettings settings) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // If the length is unknown (for example -1), total is not positive and percentage
                // stays 0.
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                settings.onUploadStart();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // Held at 1 ms or more so the speed never divides by zero. For example,
                        // 50,000 of 200,000 bytes after 500 ms gives 25% and 100,000 bytes per
                        // second.
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        float percentage = total > 0 ? written * 100f / total : 0f;
                        settings.onProgress(written, total, percentage, written * 1000f / elapsed);
                    }
                });
                body.writeTo(counting);
                // Flushes the wrapper's buffer so its last bytes pass through the counter before
                // onStop is called.
                counting.flush();
                settings.onStop(System.currentTimeMillis() - start);
            }
        };
    }
}
