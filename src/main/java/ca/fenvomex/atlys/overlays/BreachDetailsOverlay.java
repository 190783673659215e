/*
 * Shows every field of one Breach in a dialog. The constructor only stores the context and breach.
 * onCreate picks a light or dark layout from the encrypted preferences and looks up the views.
 * onStart, which runs after onCreate each time the dialog is shown, fills each text view in its
 * own try block, so a bad or missing value blanks only its own line. The inner DownloadImageTask
 * fetches the logo off the main thread, then uses the dialog's context and preferences to show the
 * image on a themed background.
 */
package ca.fenvomex.atlys.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Breach;
import ca.fenvomex.atlys.domain.model.Constants;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BreachDetailsOverlay extends Dialog implements View.OnClickListener {

    public Dialog dialog;
    public Context c;
    public Breach breach;
    public Button btnBreachDetailsOk;
    public ImageView ivBreachDetails;
    public SharedPreferences preferences;

    /**
     * Assigned in onCreate and filled in onStart; each shows one labelled value from the breach.
     */
    public TextView txtBreachDetailsNameAndDate,
            txtBreachDetailsTitle,
            txtBreachDetailsDomain,
            txtBreachDetailsBreachDate,
            txtBreachDetailsAddedDate,
            txtBreachDetailsModifiedDate,
            txtBreachDetailsPwnCount,
            txtBreachDetailsDescription,
            txtBreachDetailsDataClasses,
            txtBreachDetailsIsVerified,
            txtBreachDetailsIsFabricated,
            txtBreachDetailsIsSpamList,
            txtBreachDetailsIsSensitive,
            txtBreachDetailsIsRetired;


    /**
     * The breach is kept by reference, so changes made to it before onStart appear in the text
     * shown.
     */
    public BreachDetailsOverlay(Context context, Breach breach) {
        super(context);
        this.c = context;
        this.breach = breach;
    }



    @Override
    public void onClick(View v) {
        // Only the OK button is registered, so every other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnBreachDetailsOk:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to precede setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);
        // A missing theme key counts as "Light"; onPostExecute repeats the same test to choose the
        // logo background.
        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.breach_details_overlay_dark);
        } else {
            setContentView(R.layout.breach_details_overlay);
        }

        try {
            btnBreachDetailsOk = findViewById(R.id.btnBreachDetailsOk);
            txtBreachDetailsNameAndDate = findViewById(R.id.txtBreachDetailsNameAndDate);
            txtBreachDetailsTitle = findViewById(R.id.txtBreachDetailsTitle);
            txtBreachDetailsDomain = findViewById(R.id.txtBreachDetailsDomain);
            txtBreachDetailsBreachDate = findViewById(R.id.txtBreachDetailsBreachDate);
            txtBreachDetailsAddedDate = findViewById(R.id.txtBreachDetailsAddedDate);
            txtBreachDetailsModifiedDate = findViewById(R.id.txtBreachDetailsModifiedDate);
            txtBreachDetailsPwnCount = findViewById(R.id.txtBreachDetailsPwnCount);
            txtBreachDetailsDescription = findViewById(R.id.txtBreachDetailsDescription);
            txtBreachDetailsDataClasses = findViewById(R.id.txtBreachDetailsDataClasses);
            txtBreachDetailsIsVerified = findViewById(R.id.txtBreachDetailsIsVerified);
            txtBreachDetailsIsFabricated = findViewById(R.id.txtBreachDetailsIsFabricated);
            txtBreachDetailsIsSpamList = findViewById(R.id.txtBreachDetailsIsSpamList);
            txtBreachDetailsIsSensitive = findViewById(R.id.txtBreachDetailsIsSensitive);
            txtBreachDetailsIsRetired = findViewById(R.id.txtBreachDetailsIsRetired);
            ivBreachDetails = findViewById(R.id.ivBreachDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnBreachDetailsOk.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Month and year only, in the default locale: a breach date of 15 March 2019 shows as "Mar
        // 2019" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        SimpleDateFormat sdfToDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            // A null title prints as "null"; a null breach date makes format throw, which the
            // catch absorbs, leaving this line blank.
            txtBreachDetailsNameAndDate.setText(breach.getTitle() + " - " + sdf.format(breach.getBreachDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Values are concatenated into HTML, so any markup in them is rendered rather than
            // shown as literal text.
            txtBreachDetailsTitle.setText(Html.fromHtml("<u>Title:</u> " + breach.getTitle() + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsDomain.setText(Html.fromHtml("<u>Domain:</u> " + breach.getDomain() + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsBreachDate.setText(Html.fromHtml("<u>Breach Date:</u> " + sdf.format(breach.getBreachDate()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The value passes through toDate() before formatting; a null AddedDate throws inside the
            // try and leaves only this line unset.
            txtBreachDetailsAddedDate.setText(Html.fromHtml("<u>Added Date:</u> " + sdf.format(breach.getAddedDate().toDate()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsModifiedDate.setText(Html.fromHtml("<u>Modified Date:</u> " + sdf.format(breach.getModifiedDate().toDate()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Grouping follows the device locale: 1234567 shows as "1,234,567" in English and
            // "1.234.567" in German.
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            txtBreachDetailsPwnCount.setText(Html.fromHtml("<u>Pwn Count:</u> " + nf.format(breach.getPwnCount()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsDescription.setText(Html.fromHtml("<u>Description:</u> " + breach.getDescription() + "</br>", Html.FROM_HTML_MODE_LEGACY));
            // Without this movement method, the links that fromHtml produces are drawn but do not
            // respond to taps.
            txtBreachDetailsDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //DataClasses
            StringBuilder sb = new StringBuilder();
            // Joins the array with commas: {"Email addresses", "Passwords"} gives "Email
            // addresses, Passwords". An empty array leaves the value blank; a null array throws,
            // and this line stays unset.
            for (int i = 0; i < breach.getDataClasses().length; i++) {
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(breach.getDataClasses()[i]);
            }
            txtBreachDetailsDataClasses.setText(Html.fromHtml("<u>Data Classes:</u> " + sb.toString() + "</br>", Html.FROM_HTML_MODE_LEGACY));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Boolean.toString gives the literal words "true" or "false".
            txtBreachDetailsIsVerified.setText(Html.fromHtml("<u>Is Verified:</u> " + Boolean.toString(breach.isVerified()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsIsFabricated.setText(Html.fromHtml("<u>Is Fabricated:</u> " + Boolean.toString(breach.isFabricated()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsIsSpamList.setText(Html.fromHtml("<u>Is Spam List:</u> " + Boolean.toString(breach.isSpamList()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsIsSensitive.setText(Html.fromHtml("<u>Is Sensitive:</u> " + Boolean.toString(breach.isSensitive()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            txtBreachDetailsIsRetired.setText(Html.fromHtml("<u>Is Retired:</u> " + Boolean.toString(breach.isRetired()) + "</br>", Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The task keeps this view to receive the image; each onStart begins a new download,
            // so showing the dialog again fetches the logo again.
            new DownloadImageTask((ImageView) findViewById(R.id.ivBreachDetails))
                    .execute(breach.getLogoPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An inner, non-static class, so it reads the dialog's c and preferences fields; onCreate must
     * have run before onPostExecute for preferences to be set.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap image = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                bufferedInputStream.mark(bufferedInputStream.available());
                bufferedInputStream.reset();
                // decodeStream returns null when the bytes are not an image, which onPostExecute
                // treats the same as a failed download.
                image = BitmapFactory.decodeStream(bufferedInputStream);
            } catch (Exception e) {
                // getMessage can be null; String.valueOf turns that into the text "null", so the
                // log call still gets a string.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (result != null) {
                Glide.with(c).asBitmap().load(result).into(bmImage);
                // LayoutParams sizes are raw pixels, so the logo is 200 by 200 pixels whatever the
                // screen density.
                bmImage.getLayoutParams().height = 200;
                bmImage.getLayoutParams().width = 200;
                // Reads the same theme preference as onCreate to pick a matching card background.
                if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                    bmImage.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets_dark));
                } else {
                    bmImage.setBackground(ContextCompat.getDrawable(c, R.drawable.card_datasets));
                }
                Log.e("DownloadImageTask", "Image added");
            } else {
                // On failure, the image view keeps whatever the layout gave it.
                Log.e("DownloadImageTask", "Image null");
            }
        }
    }
}
