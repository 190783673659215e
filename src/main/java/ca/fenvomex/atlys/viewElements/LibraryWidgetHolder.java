package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import java.util.ArrayList;

/**
 * Holds one library row. Its own click handler is empty; taps that open the overlay are handled by
 * the adapter's listener on libraryItemMain.
 */
public class LibraryWidgetHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
    public Context mContext;
    public Activity activity;
    public View view;
    public TextView libraryItemTitle;
    public Button libraryItemBtnUp, libraryItemBtnDown;
    public LinearLayout libraryItemMain, libraryItemSub;
    public ImageView libraryItemImg1, libraryItemImg2, libraryItemImg3, libraryItemImg4;
    public int resource;
    public ArrayList<Widget> dataSet;
    public String TAG = "CustomRecyclerViewAdapterLibrary";

    public DashboardPages dashboardPages;


    public Widget widget;

    /**
     * The context must be an Activity, because it is cast directly.
     */
    public LibraryWidgetHolder(Context mContext, View view, ArrayList<Widget> dataSet) {
        super(view); //Super
        this.view = view;

        this.mContext = mContext;
        activity = (Activity) mContext;

        //Initialize dataset
        this.dataSet = dataSet;

        //Initialize Widgets in xml
        libraryItemMain = view.findViewById(R.id.libraryItemMain);
        libraryItemSub = view.findViewById(R.id.libraryItemSub);
        libraryItemTitle = view.findViewById(R.id.libraryItemTitle);
        libraryItemBtnUp = view.findViewById(R.id.libraryItemBtnUp);
        libraryItemBtnDown = view.findViewById(R.id.libraryItemBtnDown);
        libraryItemImg1 = view.findViewById(R.id.libraryItemImg1);
        libraryItemImg2 = view.findViewById(R.id.libraryItemImg2);
        libraryItemImg3 = view.findViewById(R.id.libraryItemImg3);
        libraryItemImg4 = view.findViewById(R.id.libraryItemImg4);
        //Set OnClickListener
        itemView.setOnClickListener(this);
    }
    /**
     * Rebinding is how recycled holders get reused, so every view touched here is set again on
     * each call.
     */
    public void bindWidget(Widget widget){ // this method binds the Widget object to the view holder
        this.widget = widget; // set the Widget object that has been passed to the method as the object associated with this view holder
        if (widget.isEnabled()) { // if the widget is enabled
            libraryItemTitle.setText(widget.getName()); // set the title of the widget
            view.setEnabled(true); // enable the view
        } else { // if the widget is not enabled
            libraryItemTitle.setText("Coming Soon: " + widget.getName()); // set the title to indicate that the widget is coming soon
            // Only items whose meta type is exactly "Widget" are disabled. Other types still show
            // the "Coming Soon" title but keep their current enabled state.
            if (widget.getMetaType().equals("Widget")) { // if the widget's type is "Widget"
                view.setEnabled(false); // disable the view
            }
        }

        ArrayList<Drawable> img = widget.getImg(mContext); // get a list of images for the widget
        // The reorder buttons are always hidden and disabled in the library, whatever the widget.
        libraryItemBtnUp.setEnabled(false); // disable the button
        libraryItemBtnUp.setVisibility(View.GONE); // hide the button
        libraryItemBtnDown.setEnabled(false); // disable the button
        libraryItemBtnDown.setVisibility(View.GONE); // hide the button
        // Images fill the four slots in order. With a shorter list, the slots past its end are
        // cleared.
        try {
            libraryItemImg1.setImageDrawable(img.size() > 0 ? img.get(0) : null); // set the first image for the widget
            libraryItemImg2.setImageDrawable(img.size() > 1 ? img.get(1) : null); // set the second image for the widget
            libraryItemImg3.setImageDrawable(img.size() > 2 ? img.get(2) : null); // set the third image for the widget
            libraryItemImg4.setImageDrawable(img.size() > 3 ? img.get(3) : null); // set the fourth image for the widget
        } catch (Exception e) { // if an exception occurs
            e.printStackTrace(); // print the stack trace of the exception
        }

    }

    @Override
    public void onClick(View v) {

    }
}
