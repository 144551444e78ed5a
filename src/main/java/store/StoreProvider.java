package store;

/**
 * Provides the store; StoreFactory makes it and StoreBuilder.Builder is seeded with it.
 */
public final class StoreProvider {

    /**
     * Makes a new provider on every call; nothing is cached.
     */
    public static StoreProvider create() {
        return new StoreProvider();
    }
}
