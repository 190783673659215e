/*
 * Holds the views of one breach row and writes the breach name and its month and year into them.
 * The adapter calls bindBreach on every bind. Each field is set inside its own try/catch, so a
 * failure prints a stack trace and leaves that view with the text from its previous binding.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.domain.model.Breach;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EmailBreachHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public String TAG = "CustomRecyclerViewAdapterLibrary";

    public ArrayList<Breach> dataSet;

    public Context mContext;
    public Activity activity;
    public View view;

    public TextView txtEmailBreachHolderTitle;
    public TextView txtEmailBreachHolderDate;
    public TextView txtEmailBreachHolderSeeDetails;
    public Breach breach;

    public EmailBreachHolder(Context context, View view, ArrayList<Breach> dataSet) {
        super(view);
        this.view    = view;
        mContext     = context;
        // The context must be an Activity, or this cast throws when the holder is built.
        activity     = (Activity) context;
        this.dataSet = dataSet;

        this.txtEmailBreachHolderTitle      = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderTitle);
        this.txtEmailBreachHolderDate       = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderDate);
        this.txtEmailBreachHolderSeeDetails = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderSeeDetails);

        // onClick below is empty, so tapping the row does nothing; the see-details view gets its
        // own listener from the adapter.
        itemView.setOnClickListener(this);
    }

    public void bindBreach(Breach breach) {
        this.breach = breach;

        try { this.txtEmailBreachHolderTitle.setText(breach.getName()); } catch (Exception e) {e.printStackTrace();}
        // A new formatter is built on each bind, using the default locale's short month name and a
        // four-digit year. format accepts a Date or a Number, and anything else, null included,
        // throws into the catch.
        try { SimpleDateFormat date = new SimpleDateFormat("MMM yyyy");
            this.txtEmailBreachHolderDate.setText(date.format(breach.getBreachDate())); } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {

    }
}
