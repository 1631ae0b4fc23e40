package b.e.h;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Background tint is set as two parts: a color list and a blend mode.
 */
public interface TintableBackgroundView {
    ColorStateList getSupportBackgroundTintList();

    PorterDuff.Mode getSupportBackgroundTintMode();

    void setSupportBackgroundTintList(ColorStateList colorStateList);

    void setSupportBackgroundTintMode(PorterDuff.Mode mode);
}
