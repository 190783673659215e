package ca.fenvomex.atlys.viewElements;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// view.setOnTouchListener(onSwipeTouchListener) to add a swipe listener to the chosen view
public class OnSwipeTouchListener implements View.OnTouchListener { // implementing the OnTouchListener interface to intercept touch events on a view

    /**
     * Tracks a single gesture at a time, so one instance should be attached to only one view.
     */
    public final GestureDetector gestureDetector; // Declare a GestureDetector object

    public OnSwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener()); // Create a new instance of the GestureDetector with a new instance of the GestureListener
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result reports whether the event was consumed. Because onDown always returns true,
        // the down event is consumed and the view's own click handling does not see it.
        return gestureDetector.onTouchEvent(event); // intercept touch events on a view and pass them to the GestureDetector to determine if a swipe has occurred
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both thresholds are raw pixels, not dp, so the same swipe is shorter in effect on denser
         * screens.
         */
        public static final int SWIPE_THRESHOLD = 100; // Define the minimum distance (in pixels) that a swipe needs to travel to be considered a swipe
        public static final int SWIPE_VELOCITY_THRESHOLD = 100; // Define the minimum velocity (in pixels per second) that a swipe needs to be considered a swipe

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here, GestureDetector drops the rest of the gesture and onFling is
            // never called.
            return true; // return true to indicate that we want to receive subsequent events for this gesture
        }

        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { // this method is called when a fling gesture is detected
            boolean result = false; // Initialize a boolean variable to store the result of the gesture detection
            try {
                float diffY = e2.getY() - e1.getY(); // Calculate the difference in y-coordinate between the first and second MotionEvent
                float diffX = e2.getX() - e1.getX(); // Calculate the difference in x-coordinate between the first and second MotionEvent
                // The larger axis wins, and ties go to the vertical branch. For example, dx=150,
                // dy=40 and vx=300 gives a right swipe, while dx=40, dy=-150 and vy=-300 gives a
                // top swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) { // If the absolute value of the difference in x-coordinate is greater than the absolute value of the difference in y-coordinate,
                    // it means that a horizontal swipe was performed
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) { // Check if the swipe distance and velocity are above the threshold values
                        if (diffX > 0) {
                            onSwipeRight(); // If the difference in x-coordinate is positive, it means that a swipe to the right was performed. Call the onSwipeRight() method
                        } else {
                            onSwipeLeft(); // If the difference in x-coordinate is negative, it means that a swipe to the left was performed. Call the onSwipeLeft() method
                        }
                        result = true; // Set the result variable to true to indicate that a horizontal swipe gesture was detected
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) { // Check if the swipe distance and velocity are above the threshold values
                    // means that a vertical swipe was performed
                    if (diffY > 0) {
                        onSwipeBottom(); // If the difference in y-coordinate is positive, it means that a swipe downward was performed. Call the onSwipeBottom() method
                    } else {
                        onSwipeTop(); // If the difference in y-coordinate is negative, it means that a swipe upward was performed. Call the onSwipeTop() method
                    }
                    result = true; // Set the result variable to true to indicate that a vertical swipe gesture was detected
                }
            } catch (Exception e) {
                // Any exception while reading the events leaves result false, so the fling is
                // reported as not handled.
                e.printStackTrace(); // Print the stack trace to the console if an exception is caught
            }
            return result; // Return the result of the gesture detection
        }
    }

    /**
     * The four swipe hooks do nothing by default. Subclasses override the ones they need.
     */
    public void onSwipeRight() { // Empty method to be overridden by the class that uses this listener to handle right swipe gestures
    }
    public void onSwipeLeft() { // Empty method to be overridden by the class that uses this listener to handle left swipe gestures
    }
    public void onSwipeTop() { // Empty method to be overridden by the class that uses this listener to handle top swipe gestures
    }
    public void onSwipeBottom() { // Empty method to be overridden by the class that uses this listener to handle bottom swipe gestures
    }

}
