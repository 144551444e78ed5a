// Stand-in for com.google.firebase.components.ComponentFactory (Firebase components): builds one
// component from its container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
