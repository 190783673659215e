/*
 * Drawable base that tints using the PorterDuff SRC_IN blend mode.
 */
package app.tint;

import android.graphics.PorterDuff;

public abstract class SourceInTintDrawable extends TintableDrawable {

    public static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

}
