/*
 * Runs a three-page introduction that tracks the page in pageCount. Pages change by Next and Back
 * taps or by swipes on the content area, and reaching page 3 hands off to PrivacyActivity. Users
 * already marked as logged in are sent to the dashboard. A static helper also creates, stores and
 * caches a per-install random identifier.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.ExceptionHandler;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.viewElements.OnSwipeTouchListener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;

import java.util.UUID;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    /*  Declarations    */
    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Process-wide cache for id(), so preferences are read at most once per process after the
     * value is set.
     */
    public static String uniqueID = null;
    public TextView description, txtOnboardingTitle, btnTutorialPrivacy, txtOnboardingBack, txtOnboardingNext;
    public SharedPreferences preferences;
    public ImageView IVOnboarding;
    public LinearLayout LLOnboarding;
    public ProgressBar progressBarOnboarding;
    /**
     * 0 to 2 are the visible pages; 3 leaves for PrivacyActivity. Back and swipe-right never let
     * it fall below 0.
     */
    public int pageCount = 0;
    public Button btnOnboardingLogin;
    /*Firebase*/
    public FirebaseAuth mAuth;

    /**
     * Looks first in the static cache, then in preferences. Only when both are empty does it
     * create a random UUID and save it with apply(), which writes in the background. Later calls
     * return the same string.
     */
    public static String id(SharedPreferences preferences) {
        if (uniqueID == null) {
            uniqueID = preferences.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    public void changePageCount() {
        Log.d("Onboarding", "pagecount" + pageCount);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, -150, 8, 8);
        params.gravity = Gravity.END;

        // Each page sets progress in thirds (33, 66, 100) together with its image, slogan, title
        // and privacy text. Values above 3 match no case and change nothing.
        switch (pageCount) {
            case 0:
                progressBarOnboarding.setProgress(33);
                IVOnboarding.setImageResource(R.drawable.onboarding0);
                description.setText(getString(R.string.slogan1));
                txtOnboardingTitle.setText(getString(R.string.onboardingTitle1));
                btnTutorialPrivacy.setText(Html.fromHtml(getString(R.string.onboardingPrivacy1), Html.FROM_HTML_MODE_LEGACY));
                break;
            case 1:
                progressBarOnboarding.setProgress(66);
                IVOnboarding.setImageResource(R.drawable.onboarding1);
                description.setText(getString(R.string.slogan2));
                txtOnboardingTitle.setText(getString(R.string.onboardingTitle2));
                btnTutorialPrivacy.setText(Html.fromHtml(getString(R.string.onboardingPrivacy2),Html.FROM_HTML_MODE_LEGACY));

                break;
            case 2:
                progressBarOnboarding.setProgress(100);
                IVOnboarding.setImageResource(R.drawable.onboarding2);
                description.setText(getString(R.string.slogan3));
                txtOnboardingTitle.setText(getString(R.string.onboardingTitle3));
                btnTutorialPrivacy.setText(Html.fromHtml(getString(R.string.onboardingPrivacy3),Html.FROM_HTML_MODE_LEGACY));
                break;
            case 3:
               startActivity(new Intent(getApplicationContext(), PrivacyActivity.class));
               finish();
               break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.btnTutorialPrivacy){
            Uri privacyPolicy = Uri.parse("https://www.company.example/legal");
            startActivity(new Intent(Intent.ACTION_VIEW, privacyPolicy));
        }
        // Next has no upper bound here; case 3 in changePageCount leaves the activity.
        if (v.getId()==R.id.txtOnboardingNext) {
            pageCount = pageCount + 1;
            changePageCount();
        }
        if (v.getId() == R.id.txtOnboardingBack) {
            pageCount = pageCount - 1;
            if (pageCount < 0)
                pageCount = 0;
            changePageCount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);

        // Realm is initialised and the exception handler installed before any other setup in this
        // activity.
        Realm.init(getApplicationContext());
        ca.fenvomex.atlys.common.ExceptionHandler.exceptionHandler();

        // A logged-in user goes straight to the dashboard. finish() does not return from this
        // method, so the layout below is still inflated.
        if (preferences.getBoolean(Constants.LOG_IN, false)) {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
            finish();
        }

        if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
            setContentView(R.layout.activity_onboarding_dark);
        } else {
            setContentView(R.layout.activity_onboarding);
        }
        description = findViewById(R.id.TVTutorialDescription);
        IVOnboarding = findViewById(R.id.IVOnboarding);
        LLOnboarding = findViewById(R.id.LLOnboarding);
        txtOnboardingTitle = findViewById(R.id.txtOnboardingTitle);
        btnTutorialPrivacy = findViewById(R.id.btnTutorialPrivacy);
        txtOnboardingBack = findViewById(R.id.txtOnboardingBack);
        txtOnboardingNext = findViewById(R.id.txtOnboardingNext);
        progressBarOnboarding = findViewById(R.id.progressBarOnboarding);

        // Auto-sizes the privacy text from 1 to 17 in steps of 1; unit 1 is
        // TypedValue.COMPLEX_UNIT_DIP.
        btnTutorialPrivacy.setAutoSizeTextTypeUniformWithConfiguration(1, 17, 1, 1);
        btnTutorialPrivacy.setText(Html.fromHtml(getString(R.string.onboardingPrivacy1), Html.FROM_HTML_MODE_LEGACY));



        // A swipe right moves back one page with the same floor of 0, and a swipe left moves
        // forward, mirroring the Back and Next taps.
        LLOnboarding.setOnTouchListener(new OnSwipeTouchListener(OnboardingActivity.this) {
            @Override
            public void onSwipeRight() {
                pageCount = pageCount - 1;
                if (pageCount < 0)
                    pageCount = 0;
                changePageCount();
            }

            @Override
            public void onSwipeLeft() {
                pageCount = pageCount + 1;
                changePageCount();
            }

        });

        /*Firebase Analytics collection*/
        if (preferences.getBoolean(Constants.CRASH_REPORT, false)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
