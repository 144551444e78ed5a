package app.providers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import sets.SetHolder;

import java.util.Set;

/**
 * Wraps every registered SetKey contribution in one SetHolder.
 */
public final class SetHolderFactory implements ComponentFactory
{
    @Override
    public final Object create(ComponentContainer container)
    {
        Set set = container.setOf(SetHolder.SetKey.class);
        return new SetHolder(set);
    }
}
