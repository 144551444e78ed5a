package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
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
