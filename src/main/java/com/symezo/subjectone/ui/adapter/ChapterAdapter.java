/*
 * Shows exam chapters as cards in a RecyclerView and reports taps on them. Binding gives each card
 * one of three backgrounds in turn by position, a title that is "汇总" for chapter id -1 or "第N章"
 * numbered from the position, the chapter name when there is one, and the question count. Taps
 * pass the bound position to the OnChapterClickListener set through setOnChapterClickListener. The
 * chapter list is read by reference and never changed here.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.ChapterInfo;
import com.symezo.subjectone.util.StringUtils;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    private Context context;

    /**
     * May be null, which getItemCount treats as an empty list; its elements may also be null, and
     * such rows keep whatever text their recycled card last showed.
     */
    private List<ChapterInfo> chapters;

    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    private OnChapterClickListener clickListener;

    public ChapterAdapter(Context context, List<ChapterInfo> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {
        // The position is captured at bind time, so the listener receives the index this card was
        // last bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChapterClick(position);
            }
        });

        // 适配颜色
        int backgroundIndex = position % 3;
        // The background cycles through three drawables: position 4 gives 4 % 3 = 1 and uses
        // chapter_2_crop, and position 6 gives 0 and uses chapter_1_crop.
        if (backgroundIndex == 0) {
            holder.containerLayout.setBackgroundResource(R.drawable.chapter_1_crop);
        } else if (backgroundIndex == 1) {
            holder.containerLayout.setBackgroundResource(R.drawable.chapter_2_crop);
        } else {
            holder.containerLayout.setBackgroundResource(R.drawable.chapter_3_crop);
        }

        ChapterInfo chapterInfo = chapters.get(position);
        if(chapterInfo != null) {
            String name = chapterInfo.getChapterName();
            int id = chapterInfo.getChapterId();
            holder.titleText.setVisibility(View.VISIBLE);
            // Id -1 marks the summary row. Other rows are numbered from the position, not the
            // chapter id, so position 0 passes 1 to formatNumber.
            if(id == -1) {
                holder.titleText.setText("汇总");
            } else {
                holder.titleText.setText("第" + StringUtils.formatNumber(position+1) + "章");
            }
            // With an empty name the name line is hidden, so a recycled card shows no earlier name.
            if(TextUtils.isEmpty(name)) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setText(name);
                holder.nameText.setVisibility(View.VISIBLE);
            }

            // A count of 12 shows as "12题".
            holder.countText.setText(chapterInfo.getQuestionCount() + "题");
        }
    }

    @NonNull
    @Override
    public ChapterAdapter.ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the constructor context, and attachToRoot is false because RecyclerView attaches
        // the item view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false);

        return new ChapterViewHolder(itemView);
    }

    public void setOnChapterClickListener(OnChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder  {

        private ConstraintLayout containerLayout;

        private TextView titleText;

        private TextView nameText;

        private TextView countText;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder, and each later bind reuses them.
            containerLayout = itemView.findViewById(R.id.itemContainerLayout);
            titleText = itemView.findViewById(R.id.titleText);
            nameText = itemView.findViewById(R.id.nameText);
            countText = itemView.findViewById(R.id.countText);
        }
    }

    /**
     * Receives the position the tapped card was bound at.
     */
    public interface OnChapterClickListener {
        void onChapterClick(int position);
    }
}
