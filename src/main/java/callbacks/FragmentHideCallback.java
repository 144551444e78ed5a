package callbacks;

// Hides a shown overlay fragment; returns whether it did
public interface FragmentHideCallback {

    /**
     * A false return means nothing was hidden, so the caller must act itself.
     */
    boolean tryHide(boolean force);
}
