package imaging;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

// Disk cache strategies of the feed's image preloads
public class GlideRequestOptions {

    // keeps the downloaded data, which any later size can use
    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.ALL;
    // preloads at the size shown, as the feed later loads them
    public static final DiskCacheStrategy SIZED = DiskCacheStrategy.AUTOMATIC;
}
