package app.providers;

import di.ComponentContainer;
import di.ComponentFactory;
import ids.IdClient;
import store.SettingsStore;

/**
 * Builds an IdClient over the container's SettingsStore, one per call.
 */
public final class IdClientFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        SettingsStore settingsStore = container.get(SettingsStore.class);
        return new IdClient(settingsStore);
    }
}
