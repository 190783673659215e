/*
 * RecyclerView asks for each child's offsets during layout and adds them around the item like
 * margins.
 */
package ca.fenvomex.atlys.viewElements;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap, in pixels, around every item of a list: on both sides, above the first item
 * and below each item, so neighbours are one gap apart.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public EqualSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = spacing;
        outRect.right = spacing;
        // Only the first item gets a top gap, because each item's bottom gap already separates it
        // from the next: with spacing 16, items 0 and 1 are 16 apart, not 32. A view with no
        // adapter position (-1) gets no top gap.
        outRect.top = position == 0 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
