package sets;

import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * Holds every SetKey contribution registered in the container.
 */
public final class SetHolder {
    /**
     * Every contribution registered in the container, one per key.
     */
    private final Set<SetKey> keys;

    public SetHolder(Set<SetKey> keys) {
        this.keys = keys;
    }

    /**
     * One contribution: a key class and the provider of its value.
     */
    public static final class SetKey {
        private final Class<?> key;
        private final Provider<?> provider;

        /**
         * The provider is only held here; its value is not produced when the key is made.
         */
        public SetKey(Class<?> key, Provider<?> provider) {
            this.key = key;
            this.provider = provider;
        }
    }
}
