package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import files.FileClient;
import settings.SettingsStore;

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
