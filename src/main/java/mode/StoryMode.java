package mode;

/**
 * Where the story capture flow stands: whether a captured story is being previewed and whether the
 * story camera is open. The camera screen sets (false, true) each time it is back on screen.
 */
public class StoryMode {

    /**
     * Shared by every screen. Both values stay false until setStoryMode is first called.
     */
    public static boolean previewing = false;
    public static boolean cameraOpen = false;

    public static void setStoryMode(boolean previewing, boolean cameraOpen) {
        StoryMode.previewing = previewing;
        StoryMode.cameraOpen = cameraOpen;
    }
}
