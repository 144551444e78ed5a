// Stand-in for com.google.firebase.inject.Provider (Firebase components): a component got when asked.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
