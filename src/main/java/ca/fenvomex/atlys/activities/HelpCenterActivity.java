/*
 * Builds a help screen whose rows are created in code rather than in the layout. onCreate reads
 * the stored theme from encrypted preferences, picks the dark or light layout and back arrow,
 * hides and locks the navigation drawer, converts the margins from dp to pixels, sets analytics
 * collection from the crash-report preference, and then calls populateScrollView.
 * populateScrollView makes six rows with createButton, attaches click handlers that open web
 * pages, the quick setup screen, the open-source licenses list or the feedback flow, and adds them
 * to LLHelpCenter with createDiv spacers between them. createButton reads the margin fields and
 * preferences, so it must run only after onCreate has set them.
 */
package ca.fenvomex.atlys.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.Feedback;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HelpCenterActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = "HelpCenterActivity";
    public Toolbar mTopToolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle toggle;
    public SharedPreferences preferences;
    /**
     * Container that populateScrollView fills with rows and spacers.
     */
    public LinearLayout LLHelpCenter;
    public int height;
    public int width;
    /**
     * Pixel value of 4 dp, set in onCreate and used by createButton for the label's top and bottom
     * margins.
     */
    public int marginInDp4;
    /**
     * Pixel value of 24 dp, set in onCreate and used by createButton for the label's left and
     * right margins.
     */
    public int marginInDp24;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);

        // The default "Light" and the case-sensitive equals mean that any value other than exactly
        // "Dark", including a missing one, gives the light layout.
        String theme = preferences.getString(Constants.APP_THEME, "Light");

        if(theme.equals("Dark")) {
            setContentView(R.layout.activity_help_center_dark);
        }
        else{
            setContentView(R.layout.activity_help_center);
        }

        mTopToolbar = findViewById(R.id.toolbarHelpCenter);

        drawerLayout = findViewById(R.id.activity_help_center);
        // The toggle is tied to the drawer root before syncState so its state matches the drawer,
        // which is locked closed further down.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        setSupportActionBar(mTopToolbar);
        // getSupportActionBar is checked for null, so the back arrow and title are set only when
        // an action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (theme.equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_dark));
            }
            else{
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back));
            }
            getSupportActionBar().setTitle("Help Center");
        }
        // Registered after setSupportActionBar, so this listener is the one left on the toolbar's
        // navigation button; tapping it finishes the activity.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navigationView = findViewById(R.id.nav_view_help_center);
        // The navigation drawer is hidden and locked on this screen
        navigationView.setEnabled(false);
        navigationView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LLHelpCenter = findViewById(R.id.LLHelpCenter);


        // Screen height and width are read in raw pixels into the height and width fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // applyDimension multiplies by the display density and the cast truncates, so at density
        // 2.625, 24 dp gives 63.0 and thus 63 px, and 4 dp gives 10.5 and thus 10 px.
        int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        marginInDp24 = marginInDp;
        int marginInDp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        marginInDp4 = marginInDp5;

        // CRASH_REPORT defaults to false, so analytics collection stays off unless the stored flag
        // is true; it is set again each time this screen is created.
        boolean crashReporting = preferences.getBoolean(Constants.CRASH_REPORT, false);
        if(crashReporting){
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }
        else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
        // Runs last because createButton depends on the margins and preferences set above.
        populateScrollView();
    }

    public void populateScrollView() {

        LinearLayout linearGuides = createButton("Guides");
        linearGuides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.helpdesk.example/guides");
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            }
        });

        LinearLayout linearFAQ = createButton("Frequently Asked Questions");
        linearFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.helpdesk.example/faqs");
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            }
        });

        LinearLayout linearQS = createButton("Quick Setup");
        linearQS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Help" extra set to true is passed to QuickSetupActivity, and finish()
                // removes this screen from the back stack, so leaving quick setup does not return
                // here.
                Intent in = new Intent(HelpCenterActivity.this, QuickSetupActivity.class);
                in.putExtra("Help", true);
                startActivity(in);
                finish();
            }
        });

        LinearLayout linearLicenses = createButton("Third Party Licenses");
        linearLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OssLicensesMenuActivity from the Play services licenses library lists the
                // licenses bundled with the app.
                Intent in = new Intent(HelpCenterActivity.this, OssLicensesMenuActivity.class);
                startActivity(in);
            }
        });


        LinearLayout linearPP = createButton("Privacy Policy");
        linearPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.helpdesk.example/legal");
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            }
        });

        LinearLayout linearBug = createButton("Submit a Bug");
        linearBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to Feedback.goToFeedback with this activity as the context.
                Feedback.goToFeedback(HelpCenterActivity.this);
            }
        });


        // The order of addView calls sets the order on screen; five spacers sit between the six
        // rows, none before the first or after the last.
        LLHelpCenter.addView(linearGuides);
        LLHelpCenter.addView(createDiv());
        LLHelpCenter.addView(linearFAQ);
        LLHelpCenter.addView(createDiv());
        LLHelpCenter.addView(linearQS);
        LLHelpCenter.addView(createDiv());
        LLHelpCenter.addView(linearLicenses);
        LLHelpCenter.addView(createDiv());
        LLHelpCenter.addView(linearPP);
        LLHelpCenter.addView(createDiv());
        LLHelpCenter.addView(linearBug);

    }

    /**
     * Returns a full-width horizontal row 200 pixels tall (raw pixels, not dp) holding one
     * TextView with the given label, an arrow at its end, and theme-dependent text color and card
     * background; the theme is read again from preferences for each row.
     */
    public LinearLayout createButton(String name){
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutParams.setMargins(0,0,0,0);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(linearLayoutParams);

        final TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 200);
        layoutParams.weight = 1.0f;
        // Insets the label 24 dp left and right and 4 dp top and bottom inside the row, using the
        // pixel values computed in onCreate.
        layoutParams.setMargins(marginInDp24,marginInDp4,marginInDp24,marginInDp4);
        tv.setLayoutParams(layoutParams);
        tv.setText(name);
        // With textAlignment set to view start, the text sits at the start edge horizontally, and
        // Gravity.CENTER mainly centres it vertically.
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        tv.setGravity(Gravity.CENTER);
        String theme = preferences.getString(Constants.APP_THEME, "Light");
        if(theme.equals("Dark")){
            // The third argument of setCompoundDrawablesWithIntrinsicBounds places the arrow at
            // the right edge of the label, at its own intrinsic size.
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_baseline_keyboard_arrow_right_24px_dark), null);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMainDark));
            linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_datasets_dark));
        }
        else{
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_baseline_keyboard_arrow_right_24px), null);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorTxtMain));
            linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_datasets));
        }

        linearLayout.addView(tv);
        return linearLayout;
    }

    /**
     * Returns a transparent spacer 15 pixels tall that spans the full width, used only to separate
     * rows.
     */
    public View createDiv(){
        View divider = new View(getApplicationContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 15));
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrans));
        return divider;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The drawer toggle consumes the item when it handles it; otherwise the default handling
        // runs.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnHelpCenterIdea:
                Uri uri = Uri.parse("https://airtable.com/YOUR_FORM_ID");
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
                break;
        }
    }
}
