package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import store.StoreBuilder;
import store.StoreProvider;

/**
 * Returns an unbuilt StoreBuilder.Builder seeded with the container's StoreProvider.
 */
public final class StoreBuilderFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        StoreProvider storeProvider = container.get(StoreProvider.class);
        return new StoreBuilder.Builder(storeProvider);
    }
}
