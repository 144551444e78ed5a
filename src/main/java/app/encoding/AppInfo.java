package app.encoding;

/**
 * The record AppInfoEncoder writes (fields languageOption, isUsingLegacyApi and sdkVersion).
 */
final class AppInfo {
}
