/*
 * Draws an exam answer sheet as a grid of cells, one per question, each sized from the screen
 * height. A cell shows either the question's label on a label background, or the user's answer
 * with the selected cell highlighted and wrong answers (result -1) in red. setSelectedPosition
 * moves the highlight by rebinding the old and new cells. Taps report the cell position to
 * OnQuestionClickListener.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.util.AppUtils;

import java.util.List;

public class ComputerQuestionSheetAdapter extends RecyclerView.Adapter<ComputerQuestionSheetAdapter.SheetItemViewHolder> {

    private Context context;

    private List<ExamQuestions> questions;

    /**
     * Must be set before cells can be tapped, because the click handler calls it without a null
     * check.
     */
    private OnQuestionClickListener clickListener;

    // 当前选中的题目的索引
    private int selectedPosition;

    /**
     * No range check is made here, so a value outside the list highlights no cell.
     */
    public ComputerQuestionSheetAdapter(Context context, List<ExamQuestions> questions, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.questions = questions;
    }

    @Override
    public void onBindViewHolder(@NonNull ComputerQuestionSheetAdapter.SheetItemViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onQuestionClick(position);
            }
        });

        ExamQuestions question = questions.get(position);

        // 动态计算item大小(屏幕高度57%)
        int sheetHeight = AppUtils.getScreenHeight(context) * 57 / 100 - AppUtils.dp2px(context, 21.0F);
        // With a screen height of 2000 px and 21 dp converting to 63 px: 2000 * 57 / 100 = 1140,
        // minus 63 gives 1077, and 1077 / 11 gives 97 px per cell. Multiplying before dividing
        // avoids losing the fraction of 57/100 to integer division.
        int cellHeight = sheetHeight/11;
        holder.numberText.setHeight(cellHeight);

        // When the label is non-empty, its text is shown with fixed colours and the selection highlight
        // is not applied.
        if(!TextUtils.isEmpty(question.getLabel())) {
            holder.numberText.setText(question.getLabel());
            holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.unselected_color));
            holder.numberText.setBackgroundColor(ContextCompat.getColor(context, R.color.computer_sheet_label_bg));


        } else {
            // Colours are reset first so a recycled label cell does not keep the label background.
            holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.unselected_color));
            holder.numberText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            if(question.getExamRecord() != null) {
                // For type 0, user answers "A" and "B" become ✓ and ✕, and any other value leaves
                // the text unchanged. Otherwise the user answer is shown as is.
                if(question.getType() == 0){
                    if(question.getExamRecord().getUserAnswer().equals("A")){
                        holder.numberText.setText("\u2713");
                    }else if(question.getExamRecord().getUserAnswer().equals("B")){
                        holder.numberText.setText("\u2715");
                    }
                }else{
                    holder.numberText.setText(question.getExamRecord().getUserAnswer());
                }
            } else {
                // An unanswered question clears the text a recycled cell may still hold.
                holder.numberText.setText("");
            }

            // 判断索引
            if(selectedPosition == position) {
                holder.numberText.setBackgroundColor(ContextCompat.getColor(context, R.color.computer_sheet_selected));
                // Text is red only when the exam record is non-null and its result is -1. Otherwise it is white on
                // the selected cell.
                if((question.getExamRecord() != null && question.getExamRecord().getResult() == 1) || (question.getExamRecord() == null)
                        || question.getExamRecord().getResult() != -1){
                    holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    holder.numberText.setTextColor(context.getResources().getColor(R.color.red));
                }
            } else {
                // The white background and grey text undo a highlight this recycled cell may still
                // carry from a previous bind.
                holder.numberText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                if((question.getExamRecord() != null && question.getExamRecord().getResult() == 1) || (question.getExamRecord() == null)
                        || question.getExamRecord().getResult() != -1){
                    holder.numberText.setTextColor(context.getResources().getColor(R.color.unselected_color));
                }else{
                    holder.numberText.setTextColor(context.getResources().getColor(R.color.red));
                }
            }
        }
    }

    @NonNull
    @Override
    public ComputerQuestionSheetAdapter.SheetItemViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sheet_computer, parent, false);

        return new SheetItemViewHolder(itemView);
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectedPosition(int position) {
        // notifyItemChanged only schedules a rebind, which runs after selectedPosition has been
        // updated below. So when moving from 3 to 7, cell 3 is redrawn plain and cell 7
        // highlighted. When the position is unchanged, only one cell is refreshed.
        notifyItemChanged(selectedPosition);

        if(selectedPosition != position) {
            notifyItemChanged(position);
        }

        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells, so onBindViewHolder never reads it.
        return questions == null ? 0 : questions.size();
    }


    class SheetItemViewHolder extends RecyclerView.ViewHolder  {

        private TextView numberText;

        public SheetItemViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.numberText);
        }
    }


    /**
     * Receives the position the tapped cell was bound at.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(int position);
    }


}
