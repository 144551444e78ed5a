package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import da.b_2;
import da.k_2;
import da.l_2;

import ua.c_2;

public class MaterialCheckBox extends AppCompatCheckBox {
  private static final int DEF_STYLE_RES = k_2.w;

  /**
   * Each row lines up with the color at the same index in getMaterialThemeColorsTintList.
   * ColorStateList takes the first row that matches, so the order of rows matters.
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
    this(context, attrs, b_2.N);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // Attributes below are read from getContext(), which may differ from the context argument
    // passed in.
    super(bb.a_2.c(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context context2 = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context2, attrs, l_2.Q3, defStyleAttr, DEF_STYLE_RES);

    // An explicit tint is applied only when the attribute is present. Once set, it stops
    // onAttachedToWindow from applying theme colors.
    if (a.hasValue(l_2.R3)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          c_2.a(context2, a, l_2.R3));
    }
    useMaterialThemeColors = a.getBoolean(l_2.S3, false);
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // The list is built on the first call and cached. Theme colors read then stay fixed for this
    // view.
    if (materialTintList == null) {
      int colorControlActivated = na.a_2.d(this, b_2.g);
      int colorOnSurface = na.a_2.d(this, b_2.j);
      int colorSurface = na.a_2.d(this, b_2.n);

      int[] checkBoxColorStateList = new int[STATES.length];
      // The fractions passed are 1.0 for enabled checked, 0.54 for enabled unchecked and 0.38 for
      // both disabled rows.
      checkBoxColorStateList[0] = na.a_2.j(colorSurface, colorControlActivated, 1.0f);
      checkBoxColorStateList[1] = na.a_2.j(colorSurface, colorOnSurface, 0.54f);
      checkBoxColorStateList[2] = na.a_2.j(colorSurface, colorOnSurface, 0.38f);
      checkBoxColorStateList[3] = na.a_2.j(colorSurface, colorOnSurface, 0.38f);
      materialTintList = new ColorStateList(STATES, checkBoxColorStateList);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors apply only when no button tint exists yet, so a tint set in XML or code wins.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false clears any tint, including one that was set explicitly.
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
