/*
 * Splits its height into 26 equal cells, draws one letter per cell and maps the height of a touch
 * back to the cell under it. The list is looked up on each touch, so it can be attached before or
 * after its adapter is set.
 */
package com.symezo.subjectone.ui.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical A–Z bar beside a list whose adapter is an IndexAdapter. Touching a letter scrolls the
 * list to the first item filed under it; letters without items do nothing.
 */
public class SideIndexBar extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1E6BE0"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The list to scroll; its adapter must implement IndexAdapter. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With height 520 each cell is 20 px; the text is 80% of the smaller of cell and width,
        // and letter C sits on the baseline 20 × 2.8 = 56.
        float cell = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // y = 130 of 520 gives 6.5, truncated to 6, which is G; y equal to the height gives
            // 26, which is ignored.
            int i = (int) (event.getY() / getHeight() * LETTERS.length());
            if (i >= 0 && i < LETTERS.length()) {
                scrollTo(LETTERS.substring(i, i + 1));
            }
            // Consuming DOWN is what keeps MOVE events coming, so a drag keeps scrolling the list.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollTo(String letter) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof IndexAdapter)) {
            return;
        }
        IndexAdapter adapter = (IndexAdapter) recyclerView.getAdapter();
        // A shown top row at 0 is skipped and the first match wins; the cast below needs a
        // LinearLayoutManager.
        for (int position = adapter.isTopShow() ? 1 : 0; position < recyclerView.getAdapter().getItemCount(); position++) {
            Indexable item = adapter.getItem(position);
            // Letters are compared exactly, so an item's index must be the same single capital
            // letter; offset 0 then puts the match at the top of the list.
            if (item != null && letter.equals(item.getIndex())) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                return;
            }
        }
    }
}
