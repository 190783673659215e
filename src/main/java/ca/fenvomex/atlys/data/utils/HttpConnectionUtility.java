/*
 * Sends, on AsyncTask's background thread, one form POST per widget name to an address read from a
 * system property and folds the HTTP status codes into one boolean. The result is only logged back
 * on the main thread; a caller that needs it must use AsyncTask.get or override onPostExecute.
 */
package ca.fenvomex.atlys.data.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the app's own server.
 */
public class HttpConnectionUtility {

    /**
     * System property that holds the address interest is registered at; without it the default
     * below is used.
     */
    public static final String INTEREST_SERVICE_PROPERTY = "atlys.interest.service";
    public static final String DEFAULT_INTEREST_SERVICE = "https://forms.example/interest";

    /**
     * Registers interest in a widget that is not available yet: posts widget=<name> for each name
     * given and reports whether the server accepted all of them.
     */
    public static class ServiceLogin extends AsyncTask<String, Void, Boolean> {
        /**
         * Log tag for both methods; public and not final, so a caller can change it.
         */
        public String TAG = "ServiceLogin";

        public ServiceLogin() {
        }

        @Override
        protected Boolean doInBackground(String... names) {
            // Read on every run, so setting the property before execute() redirects that run.
            String service = System.getProperty(INTEREST_SERVICE_PROPERTY, DEFAULT_INTEREST_SERVICE);
            boolean accepted = true;
            for (String name : names) {
                try {
                    // A new connection per name, so a failure for one name doesn't stop the rest.
                    HttpURLConnection connection = (HttpURLConnection) new URL(service).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Form-encoded, so a name like "Sleep Chart" is sent as widget=Sleep+Chart.
                    byte[] body = ("widget=" + URLEncoder.encode(name, "UTF-8")).getBytes(StandardCharsets.UTF_8);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    // Sends the request and waits up to the timeouts; only the status code is used
                    // and the response body is never read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    Log.d(TAG, "Interest in " + name + ": HTTP " + code);
                    // Once false it stays false; 3xx counts as a refusal. Example: "Steps" gets
                    // 200 and "Sleep" 503, giving true then false. With no names at all the result
                    // is true.
                    accepted = accepted && code >= 200 && code < 300;
                } catch (Exception e) {
                    // Any exception, including a timeout after 10 seconds, counts that name as
                    // refused.
                    Log.e(TAG, "Interest in " + name + " not sent", e);
                    accepted = false;
                }
            }
            return accepted;
        }

        @Override
        protected void onPostExecute(Boolean accepted) {
            Log.d(TAG, "Interest registered: " + accepted);
        }
    }
}
