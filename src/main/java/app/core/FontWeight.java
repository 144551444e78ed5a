/*
 * Writes the given value into the configuration's font weight adjustment field.
 */
package app.core;

import android.content.res.Configuration;

public final class FontWeight {
  public static void setFontWeight(Configuration config, int weight) {
    config.fontWeightAdjustment = weight;
  }
}
