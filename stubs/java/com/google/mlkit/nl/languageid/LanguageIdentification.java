// Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid, model not served):
// hands out language identifiers.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification {

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
