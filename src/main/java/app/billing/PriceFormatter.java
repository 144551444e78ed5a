/*
 * Turns billing prices into display strings. The format uses the app locale, or the device default
 * when that is unset, together with the product's currency code. The per-unit variant divides the
 * pack price by a count and rounds it to cents before formatting.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;
import com.dalsavel.app.ChocoApplication;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PriceFormatter {

    /**
     * Capped at two fraction digits. Any exception, such as an unknown currency code from
     * Currency.getInstance, falls back to the raw value followed by the code.
     */
    public static String formatPrice(String currencyISOCode, Float price) {
        String formattedPrice = "";
        try {
            Locale locale = ChocoApplication.locale;
            if(locale == null) locale = Locale.getDefault();
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            format.setMaximumFractionDigits(2);
            format.setCurrency(Currency.getInstance(currencyISOCode));

            formattedPrice = format.format(price);
        } catch (Exception ignored) {
            formattedPrice = price + " " + currencyISOCode;
        }
        return formattedPrice;
    }

    /**
     * divides the pack price by the given modifier and then formats the price
     * */
    public static String formatPricePerUnit(int modifier, ProductDetails productDetails) {
        // Example: 9,990,000 micros /10000 /100 is 9.99; divided by 850 gives 0.01175; times 100
        // and rounded gives 1; divided by 100 gives 0.01.
        return PriceFormatter.formatPrice(BillingManager.getCurrencyCode(productDetails), (float) (Math.round((float) BillingManager.getPriceMicros(productDetails) / 10000.0 / 100.0 / (float) modifier * 100.0) / 100.0));
    }

    public static String formatProductPrice(ProductDetails productDetails) {
        // Example: 4,990,000 micros divided by 1,000,000 gives 4.99.
        return PriceFormatter.formatPrice(BillingManager.getCurrencyCode(productDetails), BillingManager.getPriceMicros(productDetails) / 1000000f);
    }
}
