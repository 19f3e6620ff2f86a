// Stand-in for StickyDecoration (gavin, not served on Maven Central): groups a list by name, with room for a header above each group.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves a header above the first row of each group and a divider above the other rows.
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {

    protected int groupHeight = 80;
    protected int divideHeight;
    protected int divideColor = 0xFFCCCCCC;
    protected final Paint dividePaint = new Paint();

    /** Group of {@code position}, or null when it has none. */
    protected abstract String getGroupName(int position);

    protected boolean isFirstInGroup(int position) {
        String name = getGroupName(position);
        return name != null && (position == 0 || !name.equals(getGroupName(position - 1)));
    }

    /** True when {@code position} is in the first row of its group, with {@code spanCount} items a row. */
    protected boolean isFirstRowOfGroup(int position, int spanCount) {
        String name = getGroupName(position);
        if (name == null) {
            return false;
        }
        for (int k = 1; k <= spanCount; k++) {
            if (position - k < 0 || !name.equals(getGroupName(position - k))) {
                return true;
            }
        }
        return false;
    }

    protected static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /**
     * Makes the last item of each group fill the rest of its row, so every group starts on a new row.
     */
    public void resetSpan(final RecyclerView recyclerView, final GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                String name = getGroupName(position);
                if (adapter == null || name == null
                        || (position + 1 < adapter.getItemCount() && name.equals(getGroupName(position + 1)))) {
                    return 1;
                }
                int indexInGroup = 0;
                while (position - indexInGroup > 0 && name.equals(getGroupName(position - indexInGroup - 1))) {
                    indexInGroup++;
                }
                int spanCount = manager.getSpanCount();
                return spanCount - indexInGroup % spanCount;
            }
        });
        manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.top = isFirstRowOfGroup(position, spanCount(parent)) ? groupHeight : divideHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divideHeight <= 0) {
            return;
        }
        dividePaint.setColor(divideColor);
        int spanCount = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && !isFirstRowOfGroup(position, spanCount)) {
                c.drawRect(child.getLeft(), child.getTop() - divideHeight, child.getRight(), child.getTop(), dividePaint);
            }
        }
    }
}
