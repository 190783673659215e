/*
 * Shows a list of strings in a RecyclerView and tracks which rows are selected in edit or delete
 * mode. Each row is one text view. In either mode, the row gets a checked or unchecked radio icon
 * on its right, depending on whether its string is in selectedData. Row clicks go first to an
 * optional ItemClickListener, then change the selection: edit mode keeps at most one string,
 * delete mode toggles each clicked string. setEditFlag and setDeleteFlag each start a new empty
 * selection and redraw all rows.
 */
package ca.fenvomex.atlys.viewElements;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;

import java.util.ArrayList;

public class DatabaseRecyclerViewAdapter extends RecyclerView.Adapter<DatabaseRecyclerViewAdapter.ViewHolder> {

    public String TAG = "DatabaseRecyclerViewAdapter";

    public boolean editFlag;
    public boolean deleteFlag;

    public LayoutInflater mInflater;
    public ArrayList<String> mData;
    public ArrayList<String> selectedData;
    public ItemClickListener mClickListener;

    public String currentSource;
    public SharedPreferences preferences;
    public Drawable imgChecked;
    public Drawable imgUnchecked;
    public Context context;

    // data is passed into the constructor
    public DatabaseRecyclerViewAdapter(Context context, ArrayList<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        this.selectedData = new ArrayList<String>();
        this.imgChecked   = ContextCompat.getDrawable(context, R.drawable.ic_baseline_radio_button_checked_24px);
        this.imgUnchecked = ContextCompat.getDrawable(context,  R.drawable.ic_baseline_radio_button_unchecked_24px);

        // setCompoundDrawables uses these bounds as the icon size, so both icons are drawn at 60
        // by 60 pixels.
        this.imgChecked.setBounds(0,0,60,60);
        this.imgUnchecked.setBounds(0,0,60,60);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String tmpDataString = mData.get(position);

        // Splits on single whitespace characters, so the string needs at least four tokens or the
        // [3] lookup throws. When the fourth token is "Name:", every dot becomes a space: "a b c
        // Name: x.y" shows as "a b c Name: x y".
        String[] tmpCheck = tmpDataString.split("\\s");
        if (tmpCheck[3].equals("Name:")) {
            tmpDataString = tmpDataString.replaceAll("\\.", " ");
        }
        holder.myTextView.setText(tmpDataString);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.myTextView.setTextSize(12);
        holder.myTextView.setLayoutParams(params);

        if(editFlag||deleteFlag) {
            // Selection is matched by string value, so equal strings in mData show as selected
            // together.
            boolean isSelected = selectedData.contains(mData.get(position));
            holder.myTextView.setCompoundDrawables(null, null, isSelected ? imgChecked : imgUnchecked, null);
        }else{
            holder.myTextView.setCompoundDrawables(null, null, null, null);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView myTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvLocation);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener runs before the selection changes, so it sees the selection as it was
            // before this click.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            if(editFlag) {
                // Edit mode is single choice. Clicking the selected row clears it, and clicking
                // another row replaces it. All rows are redrawn because the previously checked row
                // must lose its icon.
                if (selectedData.contains(mData.get(getAdapterPosition()))) {
                    selectedData.clear();
                } else {
                    selectedData.clear();
                    selectedData.add(mData.get(getAdapterPosition()));
                }
                notifyDataSetChanged();
            }

            if(deleteFlag){
                // Delete mode toggles each row separately, and remove(Object) drops one matching
                // string. Only the clicked row needs redrawing.
                if (selectedData.contains(mData.get(getAdapterPosition()))) {
                    selectedData.remove(mData.get(getAdapterPosition()));
                } else {
                    selectedData.add(mData.get(getAdapterPosition()));
                }
                notifyItemChanged(getAdapterPosition());
            }
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        return mData.get(id).toString();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setEditFlag(boolean val){
        this.editFlag = val;
        // A new list replaces the old one, so a list obtained earlier from getSelectedData keeps
        // its old contents.
        this.selectedData = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void setDeleteFlag(boolean val){
        this.deleteFlag = val;
        this.selectedData = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedData(){
        // Returns the live list, not a copy; later clicks change it until a flag setter replaces
        // it.
        return this.selectedData;
    }

    public boolean getEditFlag(){
        return this.editFlag;
    }

    public boolean getDeleteFlag(){
        return this.deleteFlag;
    }
}
