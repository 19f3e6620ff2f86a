/*
 * Shows a numbered grid of exam questions, where each cell's background and text color follow the
 * question's recorded result and whether the cell is the current page. Binding reads the exercise
 * and exam records attached to each ExamQuestions entry. selectedPosition decides between the
 * plain and dark drawable variants. Taps go to the registered ItemClickListener with the bound
 * position. setSelectedPosition must be called when the page changes so that both the old and new
 * cells are redrawn.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamQuestions;

import java.util.List;

public class QuestionSheetAdapter extends RecyclerView.Adapter<QuestionSheetAdapter.QuestionViewHolder> {
    private Context context;
    private List<ExamQuestions> questions;
    /**
     * Index of the highlighted cell; it is set from the constructor argument and afterwards only
     * through setSelectedPosition.
     */
    private int selectedPosition;
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        public void onItemClick(int position);
    }
    public QuestionSheetAdapter (Context context, List<ExamQuestions> questions,
                                 int currentPagePostion) {
        this.context= context;
        selectedPosition = currentPagePostion;
        this.questions = questions;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_quetion_sheet, parent,
                false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, final int position) {
        // The listener captures the position passed to this bind call, so it reports the index as
        // it was at binding, not at the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position);
            }
        });
        ExamQuestions question = questions.get(position);
        // Labels are one-based: position 0 shows "1".
        holder.numberView.setText(String.valueOf(position+1));
        // The selected cell gets fake-bold text and the dark drawable variants; the other branch
        // mirrors it with the plain variants.
        if (selectedPosition == position) {
            holder.numberView.getPaint().setFakeBoldText(true);
            // The result 1 test runs before the result -1 test, and either record can satisfy it,
            // so an exercise result of -1 with an exam result of 1 takes this first branch. With
            // both records null, or neither result equal to 1 or -1, the final else applies.
            if((question.getExerciseRecord() != null && question.getExerciseRecord().getResult().intValue() == 1)
                    || (question.getExamRecord() != null && question.getExamRecord().getResult().intValue() == 1)) {
                holder.numberView.setBackgroundResource(R.drawable.logo_dark);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.button_text_color));
            } else if((question.getExerciseRecord() != null && question.getExerciseRecord().getResult().intValue() == -1)
                    || (question.getExamRecord() != null && question.getExamRecord().getResult().intValue() == -1)) {
                holder.numberView.setBackgroundResource(R.drawable.border_wrong_question_dark);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.text_wrong_title_color));
            } else {
                holder.numberView.setBackgroundResource(R.drawable.border_title_dark);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.title_color));
            }
        } else {
            holder.numberView.getPaint().setFakeBoldText(false);
            if((question.getExerciseRecord() != null && question.getExerciseRecord().getResult().intValue() == 1)
                    || (question.getExamRecord() != null && question.getExamRecord().getResult().intValue() == 1)) {
                holder.numberView.setBackgroundResource(R.drawable.logo);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.button_text_color));
            } else if((question.getExerciseRecord() != null && question.getExerciseRecord().getResult().intValue() == -1)
                    || (question.getExamRecord() != null && question.getExamRecord().getResult().intValue() == -1)) {
                holder.numberView.setBackgroundResource(R.drawable.border_wrong_question);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.text_wrong_title_color));
            } else {
                holder.numberView.setBackgroundResource(R.drawable.border_title);
                holder.numberView.setTextColor(context.getResources().getColor(R.color.title_color));
            }
        }

    }

    @Override
    public int getItemCount() {
        if(questions == null) {
            return 0;
        }
        return questions.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * The old cell is always refreshed so that it loses its highlight, and the new one only when
     * it differs, which avoids a second notification for the same index. Rebinding happens in a
     * later layout pass, so assigning the field after these calls is still seen by
     * onBindViewHolder.
     */
    public void setSelectedPosition(int value) {
        notifyItemChanged(selectedPosition);
        if(selectedPosition != value) {
            notifyItemChanged(value);
        }
        selectedPosition = value;
    }
    /**
     * Holds the single number TextView, looked up once per inflated row.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.question_number_view);
        }
    }
}
