/*
 * Binds a list of Breach records to RecyclerView rows, each with a see-details view that opens
 * BreachDetailsOverlay for its breach. Rows are inflated from the layout resource given at
 * construction and wrapped in EmailBreachHolder, which fills in the name and date. The list is
 * kept by reference, so changes show only after the adapter is notified.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.domain.model.Breach;
import ca.fenvomex.atlys.overlays.BreachDetailsOverlay;

import java.util.ArrayList;
import java.util.List;

public class EmailBreachAdapter extends RecyclerView.Adapter<EmailBreachHolder> {
    public final List<Breach> breaches;
    public int              itemResource;
    public Context          context;

    public EmailBreachAdapter(Context context, int resource, List<Breach> breaches) {
        this.breaches     = breaches;
        this.context      = context;
        this.itemResource = resource;
    }

    @Override
    public int getItemCount() {
        return breaches.size();
    }

    @Override
    public void onBindViewHolder(EmailBreachHolder holder, int position) {
        final Breach breach= breaches.get(position);
        holder.bindBreach(breach);
        // A fresh listener on every bind makes a recycled row open the breach bound now, not its
        // earlier one.
        holder.txtEmailBreachHolderSeeDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog warning = new BreachDetailsOverlay(context, breach);
                warning.show();
                Window window = warning.getWindow();
                // Sizing is applied after show() so the dialog spans the full width and wraps its
                // content height.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public EmailBreachHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.itemResource, parent, false);
        // The cast needs the list passed to the constructor to be an ArrayList, or it throws
        // ClassCastException.
        return new EmailBreachHolder(this.context, view,
                (ArrayList<Breach>) this.breaches);
    }
}
