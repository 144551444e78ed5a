package app.providers;

import di.ComponentContainer;
import di.ComponentFactory;
import store.SessionStore;

/**
 * Creates a fresh SessionStore each call, with no dependencies taken from the container.
 */
public final class SessionStoreFactory implements ComponentFactory
{
    @Override
    public final Object create(final ComponentContainer container)
    {
        return new SessionStore();
    }
}
