// Stand-in for StickyDecoration (gavin, not served on Maven Central): draws a text header above each group and keeps the current one stuck at the top.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.GroupListener;

/**
 * Group headers with the group name; the header of the group at the top stays pinned until the
 * next one pushes it up.
 */
public class StickyDecoration extends BaseDecoration {

    private final GroupListener groupListener;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textSideMargin = 30;

    private StickyDecoration(GroupListener groupListener) {
        this.groupListener = groupListener;
        backgroundPaint.setColor(0xFFEEEEEE);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(40);
    }

    @Override
    protected String getGroupName(int position) {
        return position < 0 ? null : groupListener.getGroupName(position);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        String stuck = null;
        int stuckBottom = top + groupHeight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = getGroupName(position);
            if (i == 0) {
                stuck = name;
                // A group starting lower than the top keeps its header above its first row.
                if (isFirstInGroup(position)) {
                    stuckBottom = Math.max(stuckBottom, child.getTop());
                }
            } else if (name != null && !name.equals(stuck) && isFirstInGroup(position)) {
                int headerTop = child.getTop() - groupHeight;
                drawHeader(c, name, left, headerTop, right, child.getTop());
                // The next group's header pushes the pinned one up.
                stuckBottom = Math.min(stuckBottom, headerTop);
            }
        }
        if (stuck != null) {
            drawHeader(c, stuck, left, stuckBottom - groupHeight, right, stuckBottom);
        }
    }

    private void drawHeader(Canvas c, String name, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
        float baseline = (top + bottom - textPaint.ascent() - textPaint.descent()) / 2;
        c.drawText(name, left + textSideMargin, baseline, textPaint);
    }

    /** Collects the header settings. */
    public static class Builder {
        private final StickyDecoration decoration;

        private Builder(GroupListener groupListener) {
            decoration = new StickyDecoration(groupListener);
        }

        public static Builder init(GroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setDivideColor(int color) {
            decoration.divideColor = color;
            return this;
        }

        /** Header height in px. */
        public Builder setGroupHeight(int height) {
            decoration.groupHeight = height;
            return this;
        }

        public Builder setGroupBackground(int color) {
            decoration.backgroundPaint.setColor(color);
            return this;
        }

        /** Divider height in px between rows of one group. */
        public Builder setDivideHeight(int height) {
            decoration.divideHeight = height;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            decoration.textPaint.setColor(color);
            return this;
        }

        /** Header text size in px. */
        public Builder setGroupTextSize(int size) {
            decoration.textPaint.setTextSize(size);
            return this;
        }

        /** Space in px left of the header text. */
        public Builder setTextSideMargin(int margin) {
            decoration.textSideMargin = margin;
            return this;
        }

        public StickyDecoration build() {
            return decoration;
        }
    }
}
