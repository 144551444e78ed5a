/*
 * Callback through which the coin store learns which pack the user tapped.
 */
package app.offers;

import model.CoinPack;

public interface OnPackSelectedListener {
    void onPackSelected(CoinPack selectedPack);
}
