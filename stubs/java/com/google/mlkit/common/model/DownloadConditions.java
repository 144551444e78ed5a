// Stand-in for ML Kit (com.google.mlkit.common.model.DownloadConditions): the conditions a model
// download waits for; the stand-in models need no download.
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
