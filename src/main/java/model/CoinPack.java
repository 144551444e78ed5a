package model;

import com.android.billingclient.api.ProductDetails;

// One coin package shown in the coin store and the offers
public class CoinPack {

    public int coins;
    public int index;
    public int iconRes;
    public String label;
    /**
     * Prices are kept as display strings, not numbers.
     */
    public String price;
    public String priceBeforeDiscount;
    public String description;
    public boolean isSuperDeal;
    public boolean showTimer;
    public String timerText;
    /**
     * The Play Billing product this pack is bought through.
     */
    public ProductDetails productDetails;
}
