/*
 * Shows a transparent, non-cancelable loading dialog with an animated drawable loaded by Glide.
 * The user can close it by pressing back, long-pressing the image, or tapping the dismiss button.
 * showDialog builds a new Dialog on each call and stores it in the dialog field, and hideDialog
 * closes whatever that field holds.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import ca.fenvomex.atlys.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class ViewDialog {

    public Activity activity;
    public Dialog dialog;


    public ViewDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        try {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The dialog cannot be cancelled by the default back or outside-touch handling; the
            // key listener below handles back itself.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_loading_layout);

            ImageView gifImageView = (ImageView) dialog.findViewById(R.id.custom_loading_imageView);
            Button dismiss = (Button) dialog.findViewById(R.id.custom_loading_dismiss);
            dismiss.setClickable(true);
            gifImageView.setLongClickable(true);
            gifImageView.setClickable(true);

            Glide.with(activity)
                    .asDrawable()
                    .load(R.drawable.loading2)
                    .into(new DrawableImageViewTarget(gifImageView));

            // Clears the window background so that only the layout's own content shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // Returns true for every key, so all key events are consumed while the dialog
                    // shows, not only back.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideDialog();
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    hideDialog();
                    // Returning false leaves the long press unconsumed after the dialog has been
                    // hidden.
                    return false;
                }
            });
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the dialog fails partway, this dismisses whatever dialog the field
            // holds.
            hideDialog();
        }
    }

    /**
     * Closes only the dialog made by the latest showDialog call. Called before showDialog, it
     * throws on the null field, and the exception is caught and printed.
     */
    public void hideDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
