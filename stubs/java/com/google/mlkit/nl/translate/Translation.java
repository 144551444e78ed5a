// Stand-in for ML Kit translation (com.google.mlkit.nl.translate, models not served): hands out
// translators.
package com.google.mlkit.nl.translate;

public class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        // The options are ignored.
        return new Translator();
    }
}
