package ca.fenvomex.atlys.webview;

//This is an interface that defines the events that can occur during user activity in a web view. This interface can be used to create event listeners that respond to these events.
public interface ActivityWebViewClientEvents {
    // This method is called when the page reports that the user is signed in to their Google account
    void userSignedIn();

    // This method is called when the page reports that the user is not signed in to their Google account
    void userSignedOut();

    // This method is called when the activity deletion script has finished
    void activityCompleted();

    /**
     * Called from onPageStarted, onPageFinished and the script callbacks, always on the main
     * thread.
     */
    void showProgressBar();
    void hideProgressBar();
    void onActivityCleanFailed();
    void onActivityCleanSuccess();
}
