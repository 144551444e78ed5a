package purchase;

/**
 * Result of one purchase flow, from the billing screen through the server confirmation.
 */
public interface PurchaseListener {

    /**
     * Called when the flow ends with the purchase completed.
     */
    void onPurchaseSuccess();

    // Also called when the flow is cancelled
    void onPurchaseFailure();
}
