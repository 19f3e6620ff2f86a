/*
 * Lists past exam results in a RecyclerView, with a summary header at position 0 and one row per
 * result after it. The results list is indexed by adapter position, so its element 0 stands for
 * the header and is never read, and the header is computed by scanning elements 1 onward.
 * getItemViewType chooses the header or row layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills either the summary or one result. Row taps are passed, with their
 * position, to the listener registered through setOnItemClickListener.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.util.DateUtils;

import java.util.List;

public class ExamRecordAdapter extends RecyclerView.Adapter<ExamRecordAdapter.RecordViewHolder> {
    private List<ExamResult> results;
    private Context context;
    private ItemClickListener listener;

    public ExamRecordAdapter(Context context, List<ExamResult> results) {
        this.context = context;
        this.results = results;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // 100 is the header type returned for position 0; every other position uses the result row
        // layout.
        if (viewType == 100) {
            view = LayoutInflater.from(context).inflate(R.layout.item_exam_header, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_exam_result, parent, false);
        }
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordViewHolder holder, final int position) {
        // Positions above zero are result rows; position 0 is the header and falls to the summary
        // branch.
        if (position > 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; a listener must be registered
                    // before any row is tapped, because it is called without a check.
                    listener.onItemClick(position);
                }
            });
            ExamResult result = results.get(position);
            if (result == null) {
                return;
            }
            // The rank icon repeats every five rows: positions 1–4 get the first to fourth icons,
            // position 5 gets the fifth, and position 6 starts again with the first.
            int rankIndex = position % 5;
            if (rankIndex == 1) {
                holder.rankIcon.setImageResource(R.drawable.ic_rank_first);
            } else if (rankIndex == 2) {
                holder.rankIcon.setImageResource(R.drawable.ic_rank_second);
            } else if (rankIndex == 3) {
                holder.rankIcon.setImageResource(R.drawable.ic_rank_third);
            } else if (rankIndex == 4) {
                holder.rankIcon.setImageResource(R.drawable.ic_rank_fourth);
            } else {
                holder.rankIcon.setImageResource(R.drawable.ic_rank_fifth);
            }
            holder.scoreText.setText("" + result.getScore());
            // A score of 90 or more counts as a pass, the same threshold the header uses for its
            // counts.
            if (result.getScore() >= 90) {
                holder.resultText.setText("合格");
                holder.resultText.setTextColor(ContextCompat.getColor(context, R.color.colorPass));
            } else {
                holder.resultText.setText("不合格");
                holder.resultText.setTextColor(ContextCompat.getColor(context, R.color.colorFail));
            }
            holder.dateText.setText(DateUtils.formatDate(result.getCreateTime(), "MM-dd HH:mm"));
            //耗时1分23秒
            int duration = result.getDuration();
            // The duration is in seconds and split into whole minutes and the remainder, e.g. 83
            // gives 1 minute and 23 seconds.
            int minute = duration / 60;
            int second = duration - minute * 60;
            holder.durationText.setText(minute + "分" + second + "秒");
        } else {
            // With no list, or only the header element, every summary figure is shown as 0.
            if (results == null || results.size() <= 1) {
                holder.averageText.setText("0");
                holder.totalText.setText("0");
                holder.passedText.setText("0");
                holder.failedText.setText("0");
                return;
            }
            int count = 0;
            int passedCount = 0;
            int failedCount = 0;
            int averageScore = 0;
            // Starts at 1 to skip the header element; null entries are counted neither as passed
            // nor as failed.
            for (int i = 1; i < results.size(); ++i) {
                ExamResult result = results.get(i);
                if (result != null) {
                    averageScore += results.get(i).getScore();
                    if (result.getScore() >= 90) {
                        passedCount++;
                    } else {
                        failedCount++;
                    }
                }
            }
            count = passedCount + failedCount;
            if (count > 0) {
                // Integer division truncates the average, e.g. scores 95, 80 and 92 sum to 267 and
                // give 89.
                averageScore = averageScore / count;
            }
            holder.averageText.setText("" + averageScore);
            holder.totalText.setText("" + count);
            holder.passedText.setText("" + passedCount);
            holder.failedText.setText("" + failedCount);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count includes the header element, since the list itself holds a slot for it at
        // index 0.
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 100;
        } else {
            return 101;
        }
    }

    /**
     * Looks up the views of both layouts; whichever ones the inflated layout lacks stay null, and
     * only the fields of the bound type are used.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView rankIcon;
        private TextView scoreText;
        private TextView resultText;
        private TextView dateText;
        private TextView durationText;
        private TextView averageText;
        private TextView totalText;
        private TextView passedText;
        private TextView failedText;
        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            rankIcon = itemView.findViewById(R.id.icon_rank);
            scoreText = itemView.findViewById(R.id.text_score);
            resultText = itemView.findViewById(R.id.text_result);
            durationText = itemView.findViewById(R.id.text_duration);
            dateText = itemView.findViewById(R.id.text_date);

            averageText = itemView.findViewById(R.id.text_average_score);
            totalText = itemView.findViewById(R.id.text_total_ride);
            passedText = itemView.findViewById(R.id.text_passed_ride);
            failedText = itemView.findViewById(R.id.text_failed_ride);
        }
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
