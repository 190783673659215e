package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.overlays.WidgetOverlay;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the widgets in the library; when an item's overlay adds its widget to a dashboard page,
 * the item is removed here. The context must be an Activity, because it is cast when the overlay
 * opens.
 */
public class LibraryWidgetAdapter extends RecyclerView.Adapter<LibraryWidgetHolder> {
    public Context context;
    public int itemResource;
    public DashboardPages dashboardPages;
    public final List<Widget> widgets;

    /**
     * The list is kept by reference, not copied, so removals show up for its owner too. It must be
     * an ArrayList, because onCreateViewHolder casts it.
     */
    public LibraryWidgetAdapter(Context context, int itemResource, List<Widget> widgets) {
        this.widgets = widgets;
        this.context = context;
        this.itemResource = itemResource;
        this.dashboardPages = new DashboardPages(context);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    @Override
    public void onBindViewHolder(LibraryWidgetHolder holder, final int position) {
        final Widget widget = widgets.get(position);
        holder.bindWidget(widget); // bind the widget to the holder
        holder.libraryItemMain.setOnClickListener(new View.OnClickListener() { // add a click listener to the widget
            @Override
            public void onClick(View v) { // when the widget is clicked, show the widget overlay dialog
                // Opens the overlay on the catalogue position of the widget with this name, not on
                // the list entry itself.
                int widgetCopy = dashboardPages.findWidgetByName(widget); // look up the widget by its name
                Dialog overlayDialog = new WidgetOverlay((Activity) context, widgetCopy, context); // create the widget overlay dialog
                overlayDialog.show(); // show the widget overlay dialog
                // Runs after show(), so the overlay fills the screen width instead of keeping the
                // dialog theme's width.
                overlayDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); // set the layout of the widget overlay dialog
                overlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { // add a dismiss listener to the widget overlay dialog
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Rebuilt so the check reads the pages as they are after the overlay
                        // closes, not as they were when the adapter was made.
                        dashboardPages = new DashboardPages(context); // create a new dashboard pages object using the current context
                        boolean widgetAdded = DashboardPages.checkForWidget(dashboardPages, widget); // check if the widget was added to a page
                        if (widgetAdded) { // if the widget was added to a page
                            widgets.remove(widget); // remove the widget from the list
                            // Uses the position captured at bind time, so the list must not be
                            // reordered while the overlay is open.
                            notifyItemRemoved(position); // notify the RecyclerView that the item at the current position has been removed
                            // The count is the size after removal, so every row from the removed
                            // spot onward is rebound.
                            notifyItemRangeChanged(position, widgets.size()); // notify the RecyclerView that the range of items starting from the current position has changed
                        }
                    }
                });
            }
        });
    }

    @Override
    public LibraryWidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemResource, parent, false); // inflate the layout for the widget item using the specified resource
        return new // return a new instance of LibraryWidgetHolder
                LibraryWidgetHolder(context, view, (ArrayList<Widget>) widgets); // return a new instance of LibraryWidgetHolder with the specified context, view, and widget list
    }
}
