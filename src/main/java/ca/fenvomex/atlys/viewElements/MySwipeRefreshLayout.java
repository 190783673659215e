package ca.fenvomex.atlys.viewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

//This class extends SwipeRefreshLayout and adds the ability to set a custom scroll view and check if the view can scroll upward.
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    // Constructor for the class that takes in a context object and calls the super constructor with the same parameters.
    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    // Constructor for the class that takes in a context object and an attribute set and calls the super constructor with the same parameters.
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // member that keeps track of the custom scroll view that is set using the setScrollingView() method.
    public View mScrollingView;

    /**
     * Pull-to-refresh can start only when this returns false. With no scroll view set, refresh is
     * always allowed; otherwise it waits until the view is at its top (-1 means upward).
     */
    @Override
    public boolean canChildScrollUp() {
        // if mScrollingView is not null, return true if the mScrollingView can scroll upward by calling the canScrollVertically() method and passing in -1 as the direction parameter. Otherwise, return false.
        return mScrollingView != null
                && mScrollingView.canScrollVertically(-1);
    }

    // This method is used to set a custom scroll view and assigns the view to mScrollingView.
    public void setScrollingView(View scrollingView) {
        mScrollingView = scrollingView;
    }
}
