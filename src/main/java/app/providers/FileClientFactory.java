package app.providers;

import di.ComponentContainer;
import di.ComponentFactory;
import files.FileClient;
import store.SettingsStore;

/**
 * Builds a FileClient backed by the container's SettingsStore; a new client on every call.
 */
public final class FileClientFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        final SettingsStore settingsStore = container.get(SettingsStore.class);
        return new FileClient(settingsStore);
    }
}
