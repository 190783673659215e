/*
 * Shows a list of ApplicationInfo entries in a RecyclerView, one row per entry, and opens a
 * details dialog from each row. onCreateViewHolder inflates the row layout given at construction
 * and wraps it in an AppPermissionsReportHolder. onBindViewHolder has the holder fill the row,
 * then wires the holder's see-details view to open AppPermissionsOverlay for that entry. The list
 * is kept by reference, so changes to it appear only after the caller notifies the adapter.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.overlays.AppPermissionsOverlay;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionsReportAdapter extends RecyclerView.Adapter<AppPermissionsReportHolder> {
    public final List<ApplicationInfo> applicationInfo;
    public int              itemResource;
    public Context          context;

    public AppPermissionsReportAdapter(Context context, int resource, List<ApplicationInfo> applicationInfo) {
        this.applicationInfo = applicationInfo;
        this.context         = context;
        this.itemResource    = resource;
    }

    @Override
    public int getItemCount() {
        return applicationInfo.size();
    }

    @Override
    public void onBindViewHolder(AppPermissionsReportHolder holder, int position) {
        final ApplicationInfo info= applicationInfo.get(position);
        holder.bindBreach(info);
        // A fresh listener is set on every bind so a recycled row opens the overlay for the entry
        // bound now, not the one it showed before.
        holder.txtEmailBreachHolderSeeDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog warning = new AppPermissionsOverlay(context, info);
                warning.show();
                Window window = warning.getWindow();
                // Sizing is applied after show() so the dialog window spans the full width and
                // wraps its content height.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public AppPermissionsReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.itemResource, parent, false);
        // The cast needs the list passed to the constructor to be an ArrayList; any other List
        // type throws ClassCastException here.
        return new AppPermissionsReportHolder(this.context, view,
                (ArrayList<ApplicationInfo>) this.applicationInfo);
    }
}
