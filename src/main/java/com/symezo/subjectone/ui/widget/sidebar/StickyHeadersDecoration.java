/*
 * Reserves header-height space above each row that starts a group and draws the headers over the
 * list. The first visible row with a header gets its group's header pinned at the top, and the
 * other group starts get theirs in the reserved space. Header views are created, bound and
 * measured once per header id and then reused from the map.
 */
package com.symezo.subjectone.ui.widget.sidebar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the header of a StickyRecyclerHeadersAdapter above the first row of each group and keeps
 * the header of the top group pinned until the next one pushes it up. The top row of an
 * IndexAdapter that shows one has no header.
 */
public class StickyHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> adapter;
    /** Header views by header id; a header shows only what its id stands for. */
    private final Map<Long, View> headers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public StickyHeadersDecoration(StickyRecyclerHeadersAdapter<? extends RecyclerView.ViewHolder> adapter) {
        // The unchecked cast lets the methods below pass plain ViewHolders back to the adapter
        // that created them.
        this.adapter = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only group starts get space, so rows within a group sit flush.
        if (startsGroup(position)) {
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows without a header are skipped; after the pinned header, only group starts get
            // one drawn.
            if (!hasHeader(position) || (pinned && !startsGroup(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            if (!pinned) {
                pinned = true;
                // Clamping to 0 keeps the top group's header at the top edge after its first row
                // scrolls under it.
                top = Math.max(top, 0);
                // The next group's header pushes the pinned one up.
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    if (startsGroup(parent.getChildAdapterPosition(next))) {
                        // The next header fills the band from next.top − h to next.top, so the
                        // pinned one must end at next.top − h; with h = 40 and next.top = 100 its
                        // top is at most 20.
                        top = Math.min(top, next.getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }

    private boolean hasHeader(int position) {
        // getChildAdapterPosition gives −1 for views that are being removed, and this range check
        // treats them as having no header.
        if (position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        return !(position == 0 && adapter instanceof IndexAdapter && ((IndexAdapter) adapter).isTopShow());
    }

    private boolean startsGroup(int position) {
        return hasHeader(position)
                && (!hasHeader(position - 1) || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1));
    }

    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            // The header is bound with the first row seen for its id and is then reused for every
            // row of that id.
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            // Measured at the list's inner width; a positive layout height is used exactly,
            // otherwise the header takes its natural height.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int height = params != null && params.height > 0 ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laying it out at 0,0 lets onDrawOver place it with a single translate.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }
}
