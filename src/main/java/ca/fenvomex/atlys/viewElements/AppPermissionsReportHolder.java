/*
 * Holds the three text views of one installed-app row and fills them from an ApplicationInfo.
 * bindBreach writes the package name as the title. It then asks the PackageManager for the package
 * with GET_PERMISSIONS and shows how many permissions the package requests. Each step has its own
 * try/catch, so a failure prints a stack trace and leaves that view with whatever text it had
 * before.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;

import java.util.ArrayList;

public class AppPermissionsReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public String TAG = "CustomRecyclerViewAdapterLibrary";

    public ArrayList<ApplicationInfo> dataSet;

    public Context mContext;
    public Activity activity;
    public View view;

    public TextView txtEmailBreachHolderTitle;
    public TextView txtEmailBreachHolderDate;
    public TextView txtEmailBreachHolderSeeDetails;
    public ApplicationInfo applicationInfo;

    public AppPermissionsReportHolder(Context context, View view, ArrayList<ApplicationInfo> dataSet) {
        super(view);
        this.view    = view;
        mContext     = context;
        // The context must be an Activity, or this cast throws when the holder is built.
        activity     = (Activity) context;
        this.dataSet = dataSet;

        this.txtEmailBreachHolderTitle      = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderTitle);
        this.txtEmailBreachHolderDate       = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderDate);
        this.txtEmailBreachHolderSeeDetails = (TextView) this.view.findViewById(R.id.txtEmailBreachHolderSeeDetails);

        // onClick below is empty, so tapping the row itself does nothing; the see-details view
        // gets its own listener from the adapter.
        itemView.setOnClickListener(this);
    }

    public void bindBreach(ApplicationInfo info) {
        this.applicationInfo = info;

        try { this.txtEmailBreachHolderTitle.setText(applicationInfo.packageName); } catch (Exception e) {e.printStackTrace();}
        try {
            // A package that cannot be found throws here; the catch leaves the count text from the
            // row's previous binding.
            PackageInfo pi = this.mContext.getPackageManager().getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the package requests none, which shows a bare "0";
            // five requested permissions show "5 permissions".
            if(pi.requestedPermissions==null){
                this.txtEmailBreachHolderDate.setText("0");
            }else{
                this.txtEmailBreachHolderDate.setText(Integer.toString(pi.requestedPermissions.length) + " permissions" );
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {

    }
}
