package settings;

/**
 * The settings source that IdClient and FileClient are built over.
 */
public final class SettingsStore {
}
