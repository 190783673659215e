/*
 * Adapts a list for the drag-list library. The constructor stores the layout and handle settings
 * and then passes the list to setItemList. Each new row inflates the given layout and hands the
 * handle id and long-press flag to the library's holder; binding sets the name text and the tag.
 */
package ca.fenvomex.atlys.viewElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;

import ca.fenvomex.atlys.R;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Rows of the rearrange list: each item is a (row id, widget name) pair, shown by name and dragged
 * by the view with the grab handle id. The row keeps its item as its tag, so a swiped row tells
 * which item it is.
 */
public class ItemAdapter extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {

    /**
     * Read by every new ViewHolder through the enclosing adapter, so they must be set before any
     * row is created.
     */
    public int mLayoutId;
    public int mGrabHandleId;
    public boolean mDragOnLongPress;

    public ItemAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The library's own binding runs first, keeping its drag state for the row.
        super.onBindViewHolder(holder, position);
        Pair<Long, String> item = mItemList.get(position);
        holder.mText.setText(item.second);
        // The tag is the same Pair object held in the list, not a copy.
        holder.itemView.setTag(item);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The row id is the stable id the library tracks rows by, so ids must be unique; a null
        // first throws NullPointerException when unboxed.
        return mItemList.get(position).first;
    }

    /**
     * An inner (non-static) class, so it can read the adapter's handle settings.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            // The layout must contain a view with id text, or mText is null and binding fails.
            mText = itemView.findViewById(R.id.text);
        }
    }
}
