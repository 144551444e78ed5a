package app.providers;

import di.ComponentContainer;
import di.ComponentFactory;
import store.StoreProvider;

/**
 * Delegates to StoreProvider.create and ignores the container.
 */
public final class StoreFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        return StoreProvider.create();
    }
}
