/*
 * Supplies media3 data sources that read video through one disk cache shared by the whole process.
 * The first constructor or getOrCreateCache call creates a SimpleCache in the app cache
 * directory's "video_cache" folder, evicting least recently used data beyond cacheSize bytes;
 * later calls reuse that instance. Each created source reads from the network on cache misses,
 * writes fetched data into the cache in files of at most maxFileSize bytes, and bypasses the cache
 * after a cache error.
 */
package videocache;

import android.content.Context;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.io.File;

import com.video18.dating.R;

public class VideoCacheFactory implements DataSource.Factory {
    private static SimpleCache sharedCache;
    private static long cacheSize;
    private static long maxFileSize;
    private final Context context;
    private final DefaultDataSource.Factory loaderFactory;

    public VideoCacheFactory(
            Context context,
            long cacheSize,
            long maxFileSize
    ) {
        this.context = context;
        // Both sizes are static and overwritten by every construction; cacheSize only matters when
        // the cache is first created, while maxFileSize is read on each createDataSource call.
        VideoCacheFactory.cacheSize = cacheSize;
        VideoCacheFactory.maxFileSize = maxFileSize;

        Util.getUserAgent(context, context.getString(R.string.app_name));

        new DefaultBandwidthMeter.Builder(context).build();
        loaderFactory = new DefaultDataSource.Factory(context);

        getOrCreateCache(context);
    }

    public static SimpleCache getOrCreateCache(Context context) {
        if (sharedCache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
            sharedCache = new SimpleCache(new File(context.getCacheDir(), "video_cache"), evictor);
        }
        return sharedCache;
    }

    /**
     * Returns null until some getOrCreateCache call has created the cache.
     */
    public static SimpleCache getCache() {
        return sharedCache;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(
                getOrCreateCache(context),
                loaderFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(sharedCache, maxFileSize),
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }
}
