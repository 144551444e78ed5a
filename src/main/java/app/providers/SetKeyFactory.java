package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import logging.IdClient;
import sets.RegisteredKey;
import sets.SetHolder;

/**
 * Registers RegisteredKey in the set, with IdClient given lazily through a provider.
 */
public final class SetKeyFactory implements ComponentFactory
{

    @Override
    public final Object create(ComponentContainer container)
    {
        return new SetHolder.SetKey(RegisteredKey.class, container.getProvider(IdClient.class));
    }
}
