/*
 * Fills list rows with the title and link of each Links item and gives each row an overflow icon
 * that opens a popup menu. getView inflates or reuses a row, animates it, and tags the icon with
 * the row position; onClick reads that tag to find the item. Menu choices are matched by title
 * text. Pin toggles the pinned flag and Hide sets the hidden flag; both save through PrivacyTools
 * and restart CyberActivity. Copy Link puts the link on the clipboard. lastPosition carries over
 * between getView calls and sets the animation direction.
 */
package ca.fenvomex.atlys.viewElements;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.activities.CyberActivity;
import ca.fenvomex.atlys.common.PrivacyTools;
import ca.fenvomex.atlys.domain.model.Links;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CustomListViewAdapter extends ArrayAdapter<Links> implements View.OnClickListener {

    /**
     * ArrayAdapter keeps this same list as its backing store, so dataSet and the adapter's items
     * are one list.
     */
    public ArrayList<Links> dataSet;
    public Context mContext;
    public PrivacyTools privacyTools;
    public int resource;


    /**
     * Cached on the row's tag so a reused row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView txtTitle;
        public TextView txtUrl;
        public ImageView breadcrumb;

        private ViewHolder() {}
    }

    public CustomListViewAdapter(ArrayList<Links> data, Context context, PrivacyTools privacyTools, int resource) {
        super(context, resource, data);
        this.dataSet = data;
        this.mContext = context;
        this.privacyTools=privacyTools;
        this.resource=resource;
    }

    /**
     * Position of the last row drawn; -1 means none yet, so the first row, at position 0, slides
     * up from the bottom.
     */
    public int lastPosition = -1;

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in getView; a view without one would fail this cast.
        int position=(Integer) v.getTag();
        final Links links=getItem(position);
        switch (v.getId())
        {
            case R.id.cyber_row_breadcrumb:
                PopupMenu popup = new PopupMenu(mContext, v.findViewById(R.id.cyber_row_breadcrumb));

                // force the popup menu to show item icons
                try {
                    // Looks for the private field mPopup and calls setForceShowIcon(true) on the
                    // object it holds. Any failure is caught and the menu still shows, only
                    // without forced icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popup.getMenuInflater().inflate(R.menu.cyber_tool_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {

                            // Titles are compared as literal English strings, so renaming or
                            // translating items in cyber_tool_menu stops the matching action.
                            if(item.getTitle().equals("Pin")){
                                if(links.isPinned()){
                                    links.setPinned(false);
                                }else{
                                    links.setPinned(true);
                                }
                                // The item is saved before CyberActivity is started again and the
                                // current screen finished, which needs mContext to be an Activity.
                                privacyTools.saveToolByTool(links);
                                Intent mainIntent = new Intent(mContext, CyberActivity.class);
                                mContext.startActivity(mainIntent);
                                ((Activity)mContext).finish();
                            }
                            if(item.getTitle().equals("Hide")){
                                links.setHide(true);
                                privacyTools.saveToolByTool(links);
                                Intent mainIntent = new Intent(mContext, CyberActivity.class);
                                mContext.startActivity(mainIntent);
                                ((Activity)mContext).finish();
                            }

                            // Copy Link changes only the clipboard, so the screen is not
                            // restarted.
                            if(item.getTitle().equals("Copy Link")){
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Link", links.getLink());
                                clipboard.setPrimaryClip(clip);
                            }



                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Returning false reports the click as unhandled after any error in
                            // the actions above.
                            return false;
                        }

                        return true;
                    }
                });

                popup.show();
                break;
            default:
                break;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Links dataModel=getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.cyber_row_title);
            viewHolder.txtUrl = (TextView) convertView.findViewById(R.id.cyber_row_url);
            viewHolder.breadcrumb = (ImageView) convertView.findViewById(R.id.cyber_row_breadcrumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Moving to a higher position than the last one drawn uses up_from_bottom, otherwise
        // down_from_top. After row 5, row 6 slides up and row 4 slides down.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtTitle.setText(dataModel.getTitle());
        viewHolder.txtUrl.setText(dataModel.getLink());
        // The listener and tag are set on every call so a recycled row reports its current
        // position, not the old one.
        viewHolder.breadcrumb.setOnClickListener(this);
        viewHolder.breadcrumb.setTag(position);

        return convertView;

    }
}
