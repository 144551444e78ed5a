package store;

/**
 * A store built from a StoreProvider.
 */
public final class StoreBuilder {

    public static final class Builder {
        private final StoreProvider storeProvider;

        /**
         * Seeded with the StoreProvider that StoreFactory makes.
         */
        public Builder(StoreProvider storeProvider) {
            this.storeProvider = storeProvider;
        }
    }
}
