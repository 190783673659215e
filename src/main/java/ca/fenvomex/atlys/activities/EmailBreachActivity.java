/*
 * Runs one breach lookup per screen: onCreate builds the request address from a preference or the
 * built-in default, starts a background thread that calls lookUp, and posts the outcome back to
 * the main thread. The list field is shared with the adapter and filled on the main thread in one
 * step after the lookup ends, so rows appear together with the summary line. A failure of any kind
 * shows one error sentence and an empty list.
 */
package ca.fenvomex.atlys.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Breach;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.viewElements.EmailBreachAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Looks the address given by EmailOverlay (extra "address") up at the breach service and lists
 * the breaches it is in; a row's "see details" opens BreachDetailsOverlay.
 */
public class EmailBreachActivity extends AppCompatActivity {

    /**
     * The breach service's address, a setting in the app preferences; the address is appended.
     */
    public static final String BREACH_SERVICE = "Breach Service";
    /**
     * Used when the preference holds an empty string; the encoded address is appended directly, so
     * this must end with a slash.
     */
    public static final String DEFAULT_BREACH_SERVICE = "https://haveibeenpwned.com/api/v3/breachedaccount/";

    public SharedPreferences preferences;
    public TextView txtEmailBreachSummary;
    public RecyclerView rvEmailBreach;
    /**
     * Handed to EmailBreachAdapter by reference; it is only changed on the main thread, followed
     * by notifyDataSetChanged.
     */
    public ArrayList<Breach> breaches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        boolean dark = preferences.getString(Constants.APP_THEME, "Light").equals("Dark");
        setContentView(dark ? R.layout.activity_email_breach_dark : R.layout.activity_email_breach);
        txtEmailBreachSummary = findViewById(R.id.txtEmailBreachSummary);
        rvEmailBreach = findViewById(R.id.rvEmailBreach);
        rvEmailBreach.setLayoutManager(new LinearLayoutManager(this));
        rvEmailBreach.setAdapter(new EmailBreachAdapter(this,
                dark ? R.layout.email_breach_holder_dark : R.layout.email_breach_holder, breaches));

        final String address = getIntent().getStringExtra("address");
        String service = PreferenceMethods.getString(this, BREACH_SERVICE);
        // Uri.encode escapes the address as one path segment, so "user@host" becomes
        // "user%40host", and the query parameter follows it.
        final String url = (service.isEmpty() ? DEFAULT_BREACH_SERVICE : service) + Uri.encode(address) + "?truncateResponse=false";
        txtEmailBreachSummary.setText("Checking " + address + "...");
        // Android does not allow network calls on the main thread, so the lookup runs on a plain
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled off the main thread and only copied into breaches by the posted runnable,
                // so the adapter never sees a half-filled list.
                final ArrayList<Breach> found = new ArrayList<>();
                String status;
                try {
                    found.addAll(lookUp(url));
                    // Example: two results give "... was found in 2 breaches.", one gives "in 1
                    // breach.".
                    status = found.isEmpty() ? "Good news: " + address + " was not found in any breach."
                            : address + " was found in " + found.size() + " breach" + (found.size() == 1 ? "." : "es.");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including an error status other than 404 or JSON that does not
                    // parse, lands here and leaves the list empty.
                    status = "The breach service could not be reached.";
                }
                final String text = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        breaches.addAll(found);
                        rvEmailBreach.getAdapter().notifyDataSetChanged();
                        txtEmailBreachSummary.setText(text);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the breaches of the service's answer; 404 means the address is in none.
     */
    public static ArrayList<Breach> lookUp(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("user-agent", "Atlys");
        try {
            // Reading the response code sends the request; a 404 is the service's answer for an
            // unknown address, not an error.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return new ArrayList<>();
            }
            // For any other error status getInputStream throws, and the exception reaches the
            // caller.
            String json = FileUtils.convertStreamToString(connection.getInputStream());
            // Plain Date fields parse as yyyy-MM-dd, while Joda DateTime fields are built from the
            // element's string by DateTime's own parser.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                    .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (element, type, context) -> new DateTime(element.getAsString()))
                    .create();
            return gson.fromJson(json, new TypeToken<ArrayList<Breach>>() {}.getType());
        } finally {
            // Runs after a return or a throw alike, releasing the connection.
            connection.disconnect();
        }
    }
}
