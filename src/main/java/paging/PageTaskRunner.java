package paging;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;

// Loads the user lists (feed and search) page by page, on the calling thread
public class PageTaskRunner {

    /**
     * Pages are trimmed to whole grid rows, so a page can hold fewer than this.
     */
    private static final int PAGE_SIZE = 20;

    // raised by the callers so that pages of an older request are dropped
    public int requestId;
    // position of the next page in the list
    public int offset;
    // set by the callers when the next page replaces the list
    public boolean refreshing;
    // pages loaded since the start
    public int page;

    private final int columns;
    private final String sort;
    private volatile boolean lastPage;
    /**
     * Bumped by cancel. A load compares it with the value it started with and drops its result if
     * they differ.
     */
    private volatile int generation;
    // the request and generation whose page is loading
    private boolean pageLoading;
    private int loadingId;
    private int loadingGeneration;

    public PageTaskRunner() {
        this(1, null);
    }

    public PageTaskRunner(int columns) {
        this(columns, null);
    }

    // columns: the grid's width, pages hold whole rows; sort: "online", "popular" or none
    public PageTaskRunner(int columns, String sort) {
        // Zero or negative widths count as one column, so the modulo below never divides by zero.
        this.columns = Math.max(1, columns);
        this.sort = sort;
    }

    // Starts the list again from its first page
    public void start() {
        page = 0;
        lastPage = false;
    }

    // Drops the pages of the loads still running
    public void cancel() {
        generation++;
        lastPage = false;
    }

    // True once a page came back shorter than asked
    public boolean isLastPage() {
        return lastPage;
    }

    /**
     * Fetches the next page on the calling thread and reports it, unless cancel ran meanwhile. A
     * second call for the same request and generation while one is loading returns at once.
     */
    public void loadPage(PageLoadListener listener) {
        // Captured before the request so that a cancel or a new requestId during it can be
        // noticed.
        int started = generation;
        int startedId = requestId;
        synchronized (this) {
            // the page of this request is on its way already: it is asked for once
            if (pageLoading && loadingId == startedId && loadingGeneration == started) {
                return;
            }
            pageLoading = true;
            loadingId = startedId;
            loadingGeneration = started;
        }
        // The first page always starts at offset zero.
        if (page == 0) {
            offset = 0;
        }
        // This is the largest multiple of columns not above PAGE_SIZE: 3 columns ask for 18, and 1
        // column asks for 20.
        int limit = PAGE_SIZE - PAGE_SIZE % columns;
        ApiResult result;
        List<OtherUser> users = null;
        try {
            result = ChocoApplication.getInstance().getDataManager().getAvailableUsers(offset, limit, sort);
            JSONArray usersJson = result.json == null ? null : result.json.optJSONArray("data");
            if (result.success && usersJson != null) {
                users = new ArrayList<>();
                for (int i = 0; i < usersJson.length(); i++) {
                    OtherUser user = new OtherUser();
                    user.updateFromJson(usersJson.getJSONObject(i));
                    users.add(user);
                }
                // a page of an older request moves nothing; the grid drops it by its id
                if (started == generation && startedId == requestId) {
                    // A short page ends the list; for example, 18 asked and 12 returned.
                    lastPage = users.size() < limit;
                    offset += users.size();
                    page++;
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed item, is reported as a failed load with code -1
            // and no page.
            result = new ApiResult(-1, "", null);
            users = null;
        } finally {
            synchronized (this) {
                // Only the load that set the flag clears it, so the flag of a newer load stays
                // set.
                if (loadingId == startedId && loadingGeneration == started) {
                    pageLoading = false;
                }
            }
        }
        // A cancelled load reports nothing, neither a page nor a failure.
        if (started != generation) {
            return;
        }
        if (users == null) {
            listener.onLoadFailed(result);
            return;
        }
        listener.onPageLoaded(users, startedId);
    }
}
