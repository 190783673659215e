/*
 * Lists Widget items by name with up to four images, and can open a WidgetOverlay for a given
 * position. getView reuses rows through the ViewHolder, animates them by scroll direction, and
 * hides the up and down buttons. It then fills the image slots from the widget's drawables.
 * displayOverlay shows the dialog; on dismissal it builds a new DashboardPages and replaces the
 * adapter's rows with the first dashboard page. onClick reads a position tag and fetches the item
 * but takes no further action.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.overlays.WidgetOverlay;
import ca.fenvomex.atlys.widgets.DashboardPages;
import ca.fenvomex.atlys.widgets.Widget;

import java.util.ArrayList;

public class CustomListViewAdapterLibrary  extends ArrayAdapter<Widget> implements View.OnClickListener {

    public ArrayList<Widget> dataSet;
    public Context mContext;
    public int resource;
    public String TAG="CustomListViewAdapterLibrary";
    public Activity activity;
    /**
     * Replaced by a new DashboardPages each time an overlay is dismissed.
     */
    public DashboardPages dashboardPages;


    public static class ViewHolder {
        public LinearLayout libraryItemMain;
        public LinearLayout libraryItemSub;
        public TextView libraryItemTitle;
        public Button libraryItemBtnUp;
        public Button libraryItemBtnDown;
        public ImageView libraryItemImg1;
        public ImageView libraryItemImg2;
        public ImageView libraryItemImg3;
        public ImageView libraryItemImg4;

        private ViewHolder() {}
    }

    public CustomListViewAdapterLibrary(ArrayList<Widget> data, Context context, int resource, Activity activity, DashboardPages dashboardPages) {
        super(context, resource, data);
        this.dataSet = data;
        this.mContext = context;
        this.resource=resource;
        this.activity=activity;
        this.dashboardPages=dashboardPages;
    }

    /**
     * Both the activity and the context go to WidgetOverlay along with the position; the window is
     * sized after show() to full width and wrapped height.
     */
    public void displayOverlay(int pos){
        Dialog dialog = new WidgetOverlay(activity, pos, mContext);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The data is reloaded from a new DashboardPages on dismissal, so changes made while the
        // overlay was open are read fresh.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "Overlay Dismissed");

                dashboardPages=new DashboardPages(mContext);
                ArrayList<Widget> reversedWidgets=new ArrayList<Widget>();
                for(int i=0;i<dataSet.size();i++)
                {

                    if(!DashboardPages.checkForWidget(dashboardPages, dataSet.get(i))){
                        reversedWidgets.add(dataSet.get(i));
                    }
                }

                // The first dashboard page becomes dataSet and the rows shown. getDashboards() must
                // have at least one page, and that page must be an ArrayList<Widget> for this cast.
                dataSet=(ArrayList<Widget>) dashboardPages.getDashboards().get(0);
                // clear() and addAll() act on the list the adapter was built with, not on the
                // reassigned dataSet, so the page's widgets are copied into that list.
                clear();
                addAll(dataSet);
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Position of the last row drawn; -1 means none yet, so the first row slides up from the
     * bottom.
     */
    public int lastPosition = -1;

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        final Widget widget=getItem(position);


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Widget dataModel=getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.libraryItemMain  = convertView.findViewById(R.id.libraryItemMain);
            viewHolder.libraryItemSub   = convertView.findViewById(R.id.libraryItemSub);
            viewHolder.libraryItemTitle = convertView.findViewById(R.id.libraryItemTitle);
            viewHolder.libraryItemBtnUp = convertView.findViewById(R.id.libraryItemBtnUp);
            viewHolder.libraryItemBtnDown = convertView.findViewById(R.id.libraryItemBtnDown);
            viewHolder.libraryItemImg1   = convertView.findViewById(R.id.libraryItemImg1);
            viewHolder.libraryItemImg2   = convertView.findViewById(R.id.libraryItemImg2);
            viewHolder.libraryItemImg3   = convertView.findViewById(R.id.libraryItemImg3);
            viewHolder.libraryItemImg4   = convertView.findViewById(R.id.libraryItemImg4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // A higher position than the last one drawn uses up_from_bottom, otherwise down_from_top;
        // after row 2, row 3 slides up.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        // Each reused row is fully reset below, so it keeps nothing from the widget it showed
        // before.
        viewHolder.libraryItemTitle.setText(dataModel.getName());

        // Only the first four drawables are shown; any beyond that are ignored.
        ArrayList<Drawable> drawables = dataModel.getImg(mContext);

        // Both buttons are disabled and hidden on every bind, so no row in this list shows them.
        viewHolder.libraryItemBtnUp.setEnabled(false);
        viewHolder.libraryItemBtnUp.setVisibility(View.GONE);

        viewHolder.libraryItemBtnDown.setEnabled(false);
        viewHolder.libraryItemBtnDown.setVisibility(View.GONE);


        // Slots past the drawables that come back are emptied, so a recycled row keeps none of
        // the images of the widget it showed before.
        try {
            // With two drawables, Img1 and Img2 get them and Img3 and Img4 are cleared. A null
            // list throws here, and the catch leaves the slots as the previous binding set them.
            viewHolder.libraryItemImg1.setImageDrawable(drawables.size() > 0 ? drawables.get(0) : null);
            viewHolder.libraryItemImg2.setImageDrawable(drawables.size() > 1 ? drawables.get(1) : null);
            viewHolder.libraryItemImg3.setImageDrawable(drawables.size() > 2 ? drawables.get(2) : null);
            viewHolder.libraryItemImg4.setImageDrawable(drawables.size() > 3 ? drawables.get(3) : null);
        } catch (Exception e){e.printStackTrace();}

        return convertView;

    }
}
