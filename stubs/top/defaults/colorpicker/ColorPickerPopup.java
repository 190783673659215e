/*
 * Stand-in for top.defaults.colorpicker.ColorPickerPopup (com.github.duanhong169:colorpicker, not
 * served here): the builder options the app sets, and a popup whose sliders (red, green, blue,
 * plus alpha and brightness when enabled) set the colour that its OK button hands to the
 * observer. Cancel closes it without a colour.
 */
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {

    private final Builder options;
    private final int[] argb = new int[5];

    private ColorPickerPopup(Builder options) {
        this.options = options;
    }

    /**
     * Shows RGB sliders in an AlertDialog instead of the library's colour-wheel popup anchored to
     * the parent view.
     */
    public void show(View parent, final ColorPickerObserver observer) {
        Context context = parent.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        final View indicator = new View(context);
        final TextView value = new TextView(context);
        int c = options.initialColor;
        argb[0] = Color.alpha(c);
        argb[1] = Color.red(c);
        argb[2] = Color.green(c);
        argb[3] = Color.blue(c);
        argb[4] = 100;
        if (options.showIndicator) {
            box.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        }
        if (options.showValue) {
            box.addView(value);
        }
        String[] names = {"Alpha", "Red", "Green", "Blue", "Brightness"};
        for (int i = 0; i < names.length; i++) {
            if ((i == 0 && !options.enableAlpha) || (i == 4 && !options.enableBrightness)) {
                continue;
            }
            final int channel = i;
            TextView label = new TextView(context);
            label.setText(names[i]);
            SeekBar bar = new SeekBar(context);
            bar.setContentDescription(names[i]);
            bar.setMax(i == 4 ? 100 : 255);
            bar.setProgress(argb[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    argb[channel] = progress;
                    indicator.setBackgroundColor(color());
                    value.setText(String.format("#%08X", color()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            box.addView(label);
            box.addView(bar);
        }
        indicator.setBackgroundColor(color());
        value.setText(String.format("#%08X", color()));
        new AlertDialog.Builder(context)
                .setView(box)
                .setPositiveButton(options.okTitle, (dialog, which) -> observer.onColorPicked(color()))
                .setNegativeButton(options.cancelTitle, null)
                .show();
    }

    private int color() {
        return Color.argb(argb[0], argb[1] * argb[4] / 100, argb[2] * argb[4] / 100, argb[3] * argb[4] / 100);
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    public static class Builder {
        private int initialColor = Color.MAGENTA;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        /**
         * The context is ignored here, while the library's builder keeps it; this stub takes the
         * context from the view passed to show.
         */
        public Builder(Context context) {
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
