// Stand-in for com.google.firebase.components.ComponentContainer (Firebase components): where a
// ComponentFactory gets the components it depends on.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> Provider<T> getProvider(Class<T> anInterface);

    <T> Set<T> getSet(Class<T> anInterface);
}
