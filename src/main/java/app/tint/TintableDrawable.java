package app.tint;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

/**
 * Drawable base type that supports tinting.
 */
public abstract class TintableDrawable extends Drawable implements TintAwareDrawable {}
