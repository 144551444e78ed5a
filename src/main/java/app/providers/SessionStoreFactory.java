package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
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
