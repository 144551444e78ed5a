package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import store.SessionController;
import store.SessionStore;

/**
 * Passes a provider, not an instance, so the SessionStore is resolved only when the controller
 * asks.
 */
public final class SessionControllerFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        return new SessionController(container.getProvider(SessionStore.class));
    }
}
