package scroll;

import androidx.recyclerview.widget.RecyclerView;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

// Asks its listener for the next page when a list is scrolled near its end (over Paginate)
public class EndlessScrollHelper {

    // What the helper asks the list's owner
    public interface PagingStateListener {
        /**
         * Called when the list scrolls within the threshold, unless it is loading or everything is
         * loaded.
         */
        void onLoadMoreRequested();

        boolean isLoading();

        boolean hasMoreUsers();
    }

    /**
     * Bound to the list from build until release.
     */
    private final Paginate paginate;

    private EndlessScrollHelper(Paginate paginate) {
        this.paginate = paginate;
    }

    /**
     * build() binds Paginate to recyclerView; until then nothing is attached.
     */
    public static Builder create(RecyclerView recyclerView, PagingStateListener listener) {
        return new Builder(recyclerView, listener);
    }

    // Shows or hides the loading row at the end of the list
    public void setEnabled(boolean enabled) {
        paginate.setHasMoreDataToLoad(enabled);
    }

    /**
     * Detaches Paginate from the list, so no more load requests come after this.
     */
    public void release() {
        paginate.unbind();
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private final PagingStateListener listener;
        /**
         * By default, the next page is asked for five items before the end.
         */
        private int threshold = 5;
        private boolean enabled = true;
        private LoadingListItemCreator loadingRow;

        Builder(RecyclerView recyclerView, PagingStateListener listener) {
            this.recyclerView = recyclerView;
            this.listener = listener;
        }

        // How many items before the end the next page is asked for
        public Builder threshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * False builds the helper without the loading row.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        // The loading row shown at the end of the list
        public Builder listener(LoadingListItemCreator loadingRow) {
            this.loadingRow = loadingRow;
            return this;
        }

        public EndlessScrollHelper build() {
            // isLoading returning true keeps Paginate from asking again while a page is loading.
            Paginate.Callbacks callbacks = new Paginate.Callbacks() {
                @Override
                public void onLoadMore() {
                    listener.onLoadMoreRequested();
                }

                @Override
                public boolean isLoading() {
                    return listener.isLoading();
                }

                @Override
                public boolean hasLoadedAllItems() {
                    // Paginate asks the inverse question to hasMoreUsers.
                    return !listener.hasMoreUsers();
                }
            };
            com.paginate.recycler.RecyclerPaginate.Builder builder = Paginate.with(recyclerView, callbacks)
                    .setLoadingTriggerThreshold(threshold)
                    .addLoadingListItem(enabled);
            // Without a custom row, Paginate uses its default loading row.
            if (loadingRow != null) {
                builder.setLoadingListItemCreator(loadingRow);
            }
            return new EndlessScrollHelper(builder.build());
        }
    }
}
