// Stand-in for ML Kit translation (com.google.mlkit.nl.translate, models not served): a translator
// with no model. The download succeeds at once and a translation returns the text unchanged.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import java.io.Closeable;

public class Translator implements Closeable {
    private boolean closed;

    Translator() {
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        // The conditions are ignored; ML Kit waits until they hold.
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("Translator has been closed"));
        }
        return Tasks.forResult(text);
    }

    @Override
    public void close() {
        closed = true;
    }
}
