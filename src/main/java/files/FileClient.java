package files;

import settings.SettingsStore;

/**
 * File client built over the SettingsStore by FileClientFactory.
 */
public final class FileClient {
    /**
     * Set once in the constructor and never replaced.
     */
    private final SettingsStore settings;

    public FileClient(SettingsStore settings) {
        this.settings = settings;
    }
}
