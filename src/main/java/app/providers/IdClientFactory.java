package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import logging.IdClient;
import settings.SettingsStore;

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
