package ca.fenvomex.atlys.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//This class is an extension of the WebViewClient class and is used for managing the web view behavior related to user activity. This class provides several methods that listen to web view events, such as page started and page finished, and also defines JavaScript interfaces to handle user activity such as sign-in, sign-out, and activity deletion.
public class ActivityWebViewClient extends WebViewClient {

    public static final String TAG = ActivityWebViewClient.class.getSimpleName();
    public boolean clearHistory;
    public boolean userWasSignedOut;
    public ActivityWebViewClientEvents events;
    public String lastVisitedUrl;
    public WebView webView;

    /**
     * clearHistory stores the opposite of the argument. Calling clearHistory() later always sets
     * it to true.
     */
    public ActivityWebViewClient(ActivityWebViewClientEvents events, boolean clearHistory) {
        this.clearHistory = false;
        this.userWasSignedOut = false;
        this.lastVisitedUrl = "";

        this.events = events;
        this.clearHistory = !clearHistory;
    }

    public void clearHistory(){
        this.clearHistory = true;
    }

    /**
     * The page scripts call back through window.HTMLOUT, so an instance must be exposed to the
     * WebView under that name. The methods run on a WebView background thread, which is why each
     * one posts its work to the main looper.
     */
    public class MyJavascriptInterface {

        // This method is called when the user signs out of the application.
        // It updates the state of the application and notifies the ActivityWebViewClientEvents listener.
        @android.webkit.JavascriptInterface
        public void userNotSignedIn() {
            Log.d(TAG, "Signed Out"); // Outputs a debug message indicating that the user has signed out.
            new Handler(Looper.getMainLooper()).post(new Runnable() { // Ensures that the updates are performed on the UI thread.
                @Override
                public void run() {
                    events.hideProgressBar(); // hides the progress bar.
                    events.userSignedOut(); // notifies the ActivityWebViewClientEvents listener that the user has signed out.
                    // Written only on the main thread, the same thread that reads it in
                    // onPageFinished.
                    userWasSignedOut = true; // updates the state of the application to indicate that the user has signed out.
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void userSignedIn() { // called when the user signs in
            Log.d(TAG, "Signed In"); // print a message to the log to confirm user is signed in
            new Handler(Looper.getMainLooper()).post(new Runnable() { // use a handler to post the following code to the main looper
                @Override
                public void run() {
                    userWasSignedOut = false; // set userWasSignedOut to false since the user has signed in
                    events.showProgressBar(); // show the progress bar
                    events.userSignedIn(); // call a method that the ActivityWebViewClientEvents interface knows how to handle
                    // webView is set in onPageFinished, which is the only place the login check is
                    // started, so it is set before this callback can run. This starts the deletion
                    // steps that continue in firstDialogOpened.
                    webView.evaluateJavascript(JavascriptCode.getCleanActivityCode(), null); // evaluate the JavaScript code that starts deleting the activity
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void firstDialogOpened() { // called after the first dialog is opened
            Log.d(TAG, "First dialog opened"); // print a message to the log to confirm this has happened
            new Handler(Looper.getMainLooper()).post(new Runnable() { // use a handler to post the following code to the main looper
                @Override
                public void run() {
                    // Step two of the deletion. It relies on getElementByXpath, which the step-one
                    // script defined in the same page.
                    webView.evaluateJavascript(JavascriptCode.openSecondDialogCode(), null); // evaluate the JavaScript code to open the second dialog
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void activityDeleted() { // called when an activity is deleted
            Log.d(TAG, "All activities deleted successfully"); // print a message to the log to confirm this has happened
            new Handler(Looper.getMainLooper()).post(new Runnable() { // use a handler to post the following code to the main looper
                @Override
                public void run() {
                    events.activityCompleted(); // call the activityCompleted() method of the event's instance
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void processHTML(String html) { // called from the page with HTML to log
            // Log the HTML code to the console
            Log.d(TAG, html);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.events.showProgressBar();
    } // called when page starts to load


    @Override
    public void onPageFinished(WebView view, String url) {
        // runs some JavaScript code to check if the user is logged in
        this.webView = view;
        // Compares only against the last URL. Loading A, then B, then A runs the check three
        // times; reloading A runs it once.
        if (!lastVisitedUrl.equals(url)){ // only run the login check once per URL
            webView.evaluateJavascript(JavascriptCode.getLoginCheckJavascript(), null);
            lastVisitedUrl = url;
        }
        // Only the signed-out state hides the bar here. When signed in, it stays shown until the
        // events listener hides it.
        if (userWasSignedOut){
            this.events.hideProgressBar();
        }
    } // called when the page is finished loading
}
