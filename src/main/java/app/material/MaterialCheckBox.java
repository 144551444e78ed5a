/*
 * Checkbox that can tint its button from theme colours instead of a fixed tint. The constructor
 * wraps the context in a Material theme overlay, applies any buttonTint attribute and reads the
 * useMaterialThemeColors flag. onAttachedToWindow then applies the theme-based tint only when no
 * button tint list is present, so an explicit tint wins. The theme-based ColorStateList is built
 * lazily from colorControlActivated, colorOnSurface and colorSurface and is cached in
 * materialTintList.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.resources.MaterialResources;

public class MaterialCheckBox extends AppCompatCheckBox {
  private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  /**
   * Row i pairs with entry i of the colour array built below. A negated attribute means that state
   * must be absent, so the four rows cover every enabled/checked combination.
   */
  private static final int[][] STATES =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.checkboxStyle);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The wrapped context goes to super, so getContext() returns it and attributes resolve against
    // the overlay theme.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context context2 = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context2, attrs, R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);

    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          MaterialResources.getColorStateList(context2, a, R.styleable.MaterialCheckBox_buttonTint));
    }
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
    // Recycled once both values are read; the TypedArray must not be used after this.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // The list is built only on the first call, so the theme colours read then stay in use for
    // later calls.
    if (materialTintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

      int[] checkBoxColorStateList = new int[STATES.length];
      // Each entry is an overlay on colorSurface. Enabled and checked uses colorControlActivated
      // at full alpha, enabled and unchecked uses colorOnSurface at 0.54, and both disabled states
      // use colorOnSurface at 0.38.
      checkBoxColorStateList[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
      checkBoxColorStateList[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      checkBoxColorStateList[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      checkBoxColorStateList[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      materialTintList = new ColorStateList(STATES, checkBoxColorStateList);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false sets the button tint list to null, which also drops a tint that came from the
   * buttonTint attribute.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
