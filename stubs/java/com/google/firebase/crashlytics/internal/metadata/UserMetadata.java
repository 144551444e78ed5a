// Stand-in for com.google.firebase.crashlytics.internal.metadata.UserMetadata (Firebase Crashlytics, a
// crash-report service that can't be had here): the metadata a crash report would carry; it holds nothing.
package com.google.firebase.crashlytics.internal.metadata;

public class UserMetadata {
}
