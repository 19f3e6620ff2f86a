/*
 * Shows one pager page per exam question and records the user's answer to it. instantiateItem
 * inflates a card, findViews gathers its views into a holder, and bindQuestion fills them from the
 * question and attaches the answer listener. That listener marks the question answered, saves an
 * exercise record (plus an answer record on a wrong choice), repaints the options through
 * updateOptions and posts event 1001 with the old and new result. The mode field is read by
 * bindQuestion, updateOption and sendToAssistant, with 1 showing answers at once. setMode and
 * markRefreshAll make getItemPosition drop every kept page so the pager builds them again.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.PagerAdapter;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.entity.AnswerStates;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.AssistantManager;
import com.symezo.subjectone.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseModePagerAdapter extends PagerAdapter {
    private Context context;
    private List<ExamQuestions> questions; //考试题信息
    /**
     * Page objects that have already answered POSITION_NONE during the current refresh; it only
     * holds entries while refreshPending is true.
     */
    private List<Object> refreshedItems;
    private int mode; //考试模式，0：练习模式，1：背题模式
    /**
     * True only inside setMode and markRefreshAll, around their notifyDataSetChanged call.
     */
    private boolean refreshPending = false;
    /**
     * Compared with "mistake" and "collection" in getItemPosition; any other value, or null, keeps
     * the default position answer.
     */
    private String source; //来源的行为
    /**
     * When zero or more, this overrides the question's own special type in saved records. A negative
     * value falls back to question.getSpecialType().
     */
    private int sourceId;

    /**
     * Plain holder of one page's views, filled by findViews; each instantiated page gets its own
     * holder, which that page's listeners capture.
     */
    public static class ExerciseViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private CheckBox optionACheckBox;
        private CheckBox optionBCheckBox;
        private CheckBox optionCCheckBox;
        private CheckBox optionDCheckBox;
        private ImageView optionAIcon;
        private ImageView optionBIcon;
        private ImageView optionCIcon;
        private ImageView optionDIcon;
        private Group groupOne;
        private Group groupTwo;
        private Group groupThree;
        private Group groupFour;
        private ImageView helpIcon;
        private TextView answerText;
        private TextView analysisText;
        private Group analysisGroup;
        private RelativeLayout analysisLayout;
    }

    public ExerciseModePagerAdapter(Context context, List<ExamQuestions> questionsList, int mode, String source, int sourceId) {
        this.context = context;
        this.questions = questionsList;
        this.mode = mode;
        this.refreshedItems = new ArrayList<>();
        this.source = source;
        this.sourceId = sourceId;
    }

    @Override
    public int getCount() {
        // A null question list gives an empty pager rather than failing.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page View itself as the key, so identity is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExamQuestions question = questions.get(position);

        // With no parent passed, the root's layout_ attributes are not applied; the container
        // sizes the page itself.
        View view = LayoutInflater.from(context).inflate(R.layout.exercise_card_item, null);
        final ExerciseViewHolder holder = findViews(view);
        // A null entry still yields a page, just an unfilled card.
        if (question != null) {
            bindQuestion(question, holder, position);
            //设置数据

        }

        // Under the PagerAdapter contract the adapter adds the page to the container itself.
        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {

        // Each page object answers POSITION_NONE the first time it is seen while a refresh is
        // pending. setMode and markRefreshAll clear the flag once the pager has asked for every
        // page it keeps.
        if (refreshPending && !refreshedItems.contains(object)) {
            refreshedItems.add(object);
            if (refreshedItems.size() == getCount()) {
                refreshPending = false;
            }
            return POSITION_NONE;
        } else if ("mistake".equals(source) || "collection".equals(source)) {
            // Looks the page object up in the question list; a hit keeps that index, a miss makes
            // the pager destroy the page.
            int position = questions.indexOf(object);
            if (position >= 0)
                return position;
            else
                return POSITION_NONE;
        }
        // The default answer is POSITION_UNCHANGED, so outside a refresh pages stay where they
        // are.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not cached; a page scrolled back into range is inflated and bound again.
        container.removeView((View) object);
    }

    /**
     * Looks up every view the card needs once, so bindQuestion and the listeners can use fields;
     * all four option rows are looked up even when only two will show.
     */
    private ExerciseViewHolder findViews(View view) {
        ExerciseViewHolder holder = new ExerciseViewHolder();
        holder.titleView = view.findViewById(R.id.title_view);
        holder.imageView = view.findViewById(R.id.image_view);
        holder.optionACheckBox = view.findViewById(R.id.checkbox_item_aoptions);
        holder.optionBCheckBox = view.findViewById(R.id.checkbox_item_boptions);
        holder.optionCCheckBox = view.findViewById(R.id.checkbox_item_couptions);
        holder.optionDCheckBox = view.findViewById(R.id.checkbox_item_doptions);
        holder.optionAIcon = view.findViewById(R.id.image_aoptions_icon);
        holder.optionBIcon = view.findViewById(R.id.image_boptions_icon);
        holder.optionCIcon = view.findViewById(R.id.image_coptions_icon);
        holder.optionDIcon = view.findViewById(R.id.image_doptions_icon);
        holder.groupOne = view.findViewById(R.id.one_group);
        holder.groupTwo = view.findViewById(R.id.two_group);
        holder.groupThree = view.findViewById(R.id.three_group);
        holder.groupFour = view.findViewById(R.id.four_group);
        holder.helpIcon = view.findViewById(R.id.image_help_icon);
        holder.answerText = view.findViewById(R.id.question_text);
        holder.analysisText = view.findViewById(R.id.analysis_text);
        holder.analysisGroup = view.findViewById(R.id.analysis_group);
        holder.analysisLayout = view.findViewById(R.id.analysis_text_layout);
        return holder;
    }

    /**
     * Fills a card from one question and wires its listeners, in this order: option rows by type,
     * title and image, answer and analysis text, enabled state from mode and the answered flag,
     * option colours, then the listeners.
     */
    private void bindQuestion(final ExamQuestions question, final ExerciseViewHolder holder, int position) {
        // A missing type is written back into the question as 0, so later reads of this object
        // also see the two-option layout.
        if (question.getType() == null) {
            question.setType(0);
        }
        // Type 0 prefixes the title with exercise_text_bg, every other type with
        // exercise_text_bg_one; the drawable goes in as an image span through
        // StringUtils.addImageSpan.
        int drawableId = R.drawable.exercise_text_bg_one;
        // Type 0 shows only rows A and B; type 1 shows all four rows. Any other type leaves row
        // visibility and option text as inflated.
        if (question.getType() == 0) {
            drawableId = R.drawable.exercise_text_bg;
            holder.groupOne.setVisibility(View.VISIBLE);
            holder.groupTwo.setVisibility(View.VISIBLE);
            holder.groupThree.setVisibility(View.GONE);
            holder.groupFour.setVisibility(View.GONE);

            holder.optionACheckBox.setText(question.getOptionA());
            holder.optionBCheckBox.setText(question.getOptionB());
        } else if (question.getType() == 1) {
            holder.groupOne.setVisibility(View.VISIBLE);
            holder.groupTwo.setVisibility(View.VISIBLE);
            holder.groupThree.setVisibility(View.VISIBLE);
            holder.groupFour.setVisibility(View.VISIBLE);

            holder.optionACheckBox.setText(question.getOptionA());
            holder.optionBCheckBox.setText(question.getOptionB());
            holder.optionCCheckBox.setText(question.getOptionC());
            holder.optionDCheckBox.setText(question.getOptionD());
        }

        holder.titleView.setText(StringUtils.addImageSpan(context, question.getQuestion(), drawableId));

        if (!TextUtils.isEmpty(question.getImage())) {
            // Images come from assets under one/ with a .webp suffix, e.g. image "123" loads
            // "one/123.webp"; a failed load hides the view instead of leaving an empty frame.
            String imagePath = "one/" + question.getImage() + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(context, imagePath);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The click checks the image name again, so a question without one never opens the viewer.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(question.getImage())) {
                    AppUtils.showImage(context, question.getImage());
                }
            }
        });

        holder.answerText.setText(question.getAnswer());
        // The analysis is HTML; API 24 and up pass FROM_HTML_MODE_LEGACY, older releases use the
        // one-argument form.
        if (!TextUtils.isEmpty(question.getAnalysis()))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.analysisText.setText(Html.fromHtml(question.getAnalysis(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.analysisText.setText(Html.fromHtml(question.getAnalysis()));
            }
        else {
            holder.analysisText.setText("");
        }


        // Answers show up front when mode is 1 or the question was answered on an earlier binding;
        // the options are then locked so no second answer can be recorded.
        boolean needDisplayAnswer = false;
        if (mode != 1 && !question.isAnswered()) {
            holder.analysisGroup.setVisibility(View.GONE);
            needDisplayAnswer = false;
            holder.optionACheckBox.setEnabled(true);
            holder.optionBCheckBox.setEnabled(true);
            holder.optionCCheckBox.setEnabled(true);
            holder.optionDCheckBox.setEnabled(true);
        } else {
            holder.analysisGroup.setVisibility(View.VISIBLE);
            needDisplayAnswer = true;
            holder.optionACheckBox.setEnabled(false);
            holder.optionBCheckBox.setEnabled(false);
            holder.optionCCheckBox.setEnabled(false);
            holder.optionDCheckBox.setEnabled(false);
        }

        // Even with displayed false, updateOption paints the correct row green when mode is 1.
        updateOptions(holder, question, needDisplayAnswer);

        //事件
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            // Shared by every visible option. It fires on any checked change and at once disables
            // all four boxes, so only the first tap on a page counts.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                question.setAnswered(true);

                holder.analysisGroup.setVisibility(View.VISIBLE);
                holder.optionACheckBox.setEnabled(false);
                holder.optionBCheckBox.setEnabled(false);
                holder.optionCCheckBox.setEnabled(false);
                holder.optionDCheckBox.setEnabled(false);

                //用户入栈的选项
                String userInputOption = "";
                // Boxes are read A to D and the last checked one wins; after one tap just that box
                // is checked, e.g. tapping C gives "C". With no box checked the choice stays
                // empty.
                if (holder.optionACheckBox.isChecked()) {
                    userInputOption = "A";
                }
                if (holder.optionBCheckBox.isChecked()) {
                    userInputOption = "B";
                }
                if (holder.optionCCheckBox.isChecked()) {
                    userInputOption = "C";
                }
                if (holder.optionDCheckBox.isChecked()) {
                    userInputOption = "D";
                }

                // Result of any earlier record for this question, 0 if there is none; it goes out
                // as the old state in the 1001 event.
                int oldState = 0;
                ExerciseRecord record = question.getExerciseRecord();
                if (record != null && record.getResult() != null) {
                    oldState = record.getResult();
                }

                ExerciseRecord exerciseRecord = new ExerciseRecord();
                // The id is a hash of the question id followed by the car type, so the same
                // question and car type always give the same id.
                exerciseRecord.setId(StringUtils.hash("" + question.getQuestionId() + AppConfig.carType));
                exerciseRecord.setQuestionId(question.getQuestionId());
                exerciseRecord.setCarType(AppConfig.carType);
                exerciseRecord.setSubject(question.getSubject());
                //题的编号
                exerciseRecord.setChapter(question.getChapter());
                //练习的模式的id
                exerciseRecord.setSpecialType(sourceId >= 0 ? String.valueOf(sourceId) : question.getSpecialType());
                //标准答案
                exerciseRecord.setAnswer(question.getAnswer());
                //用户输入的答案
                exerciseRecord.setUserAnswer(userInputOption);

                //设置状态
                int state = 0;
                // Result is 0 with no choice, 1 when the choice equals the stored answer string,
                // -1 otherwise; e.g. answer "B" with choice "A" gives -1.
                if (!TextUtils.isEmpty(userInputOption)) {
                    if (userInputOption.equals(question.getAnswer())) {
                        state = 1;
                    } else {
                        state = -1;
                    }
                }

                //答案状态（1为做对，-1为做错）
                exerciseRecord.setResult(state);
                // Kept on the question so updateOption can find the user's choice when repainting,
                // here and on later bindings.
                question.setExerciseRecord(exerciseRecord);
                ExamDatabase.getInstance().saveExerciseRecord(exerciseRecord);

                // Only a wrong choice writes an AnswerRecord, with status 0; a right or empty
                // choice writes none.
                if (state == -1) {
                    //保存错题
                    AnswerRecord answerRecord = new AnswerRecord();
                    answerRecord.setQuestionId(question.getQuestionId());
                    answerRecord.setCarType(AppConfig.carType);
                    answerRecord.setSubject(question.getSubject());
                    answerRecord.setChapter(question.getChapter());
                    answerRecord.setSpecialType(sourceId >= 0 ? String.valueOf(sourceId) : question.getSpecialType());
                    answerRecord.setStatus(0);

                    ExamDatabase.getInstance().saveAnswerRecord(answerRecord);
                }


                //更新选项
                updateOptions(holder, question, true);

                // Carries the earlier and the new result, e.g. old 0 and new -1 for a first wrong
                // answer.
                AnswerStates states = new AnswerStates();
                states.setOldState(oldState);
                states.setNewState(state);

                //通知答题状态变化
                EventBus.getInstance().post(EventMessage.create(1001, states));

            }
        };

        holder.optionACheckBox.setOnCheckedChangeListener(listener);
        holder.optionBCheckBox.setOnCheckedChangeListener(listener);

        // C and D get the listener only for type 1, matching the rows made visible above.
        if (question.getType() == 1) {
            holder.optionCCheckBox.setOnCheckedChangeListener(listener);
            holder.optionDCheckBox.setOnCheckedChangeListener(listener);
        }

        //提交给小秘书
        holder.helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null) {
                    // The help icon toggles: while the assistant is speaking a tap stops it,
                    // otherwise it reads this question aloud.
                    if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
                        AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
                    } else {
                        sendToAssistant(question);
                    }
                }
            }
        });
    }

    /**
     * 更新答案
     *
     * @param holder    答案view
     * @param question  题
     * @param displayed 是否显示答案
     */
    private void updateOptions(ExerciseViewHolder holder, ExamQuestions question, boolean displayed) {
        // All four rows are repainted even when only two are shown; each letter passes its own
        // default icon.
        updateOption("A", holder.optionAIcon, holder.optionACheckBox, question, displayed, R.drawable.ad_drawable);
        updateOption("B", holder.optionBIcon, holder.optionBCheckBox, question, displayed, R.drawable.bd_drawable);
        updateOption("C", holder.optionCIcon, holder.optionCCheckBox, question, displayed, R.drawable.cd_drawable);
        updateOption("D", holder.optionDIcon, holder.optionDCheckBox, question, displayed, R.drawable.dd_drawable);
    }

    /**
     * 更新每一个答案
     *
     * @param option     选项
     * @param imageView  图片view
     * @param checkBox   选项
     * @param question   考试题字段
     * @param displayed  是否显示答案
     * @param defaultRes 默认图标
     */
    private void updateOption(String option, ImageView imageView, CheckBox checkBox, ExamQuestions question, boolean displayed, int defaultRes) {
        //显示正确或错误
        if (question.getAnswer() != null && question.getAnswer().equals(option) && (displayed || mode == 1)) {
            // The correct row turns green once answers are displayed or in mode 1, e.g. answer "B"
            // paints row B green.
            imageView.setBackgroundResource(R.drawable.a_success_drawable);
            checkBox.setTextColor(context.getResources().getColor(R.color.color_green_5DDA91));
        } else if (displayed && question.getAnswer() != null && !question.getAnswer().equals(option) && question.getExerciseRecord() != null && question.getExerciseRecord().getUserAnswer().equals(option)) {
            //用户的错误答案
            imageView.setBackgroundResource(R.drawable.e_error_drawable);
            // A row turns red only when answers are displayed, it is not the answer and the saved
            // record's choice is this letter; with answer "B" and choice "A", A is red, B green, C
            // and D default.
            checkBox.setTextColor(context.getResources().getColor(R.color.color_fd6c54));

        } else {
            // Every other row, including all rows before answering outside mode 1, gets its
            // default letter icon and text colour.
            imageView.setBackgroundResource(defaultRes);
            checkBox.setTextColor(context.getResources().getColor(R.color.color_41445a));
        }
    }

    /**
     * 发送给小秘书去答疑
     *
     * @param question 题目
     */
    private void sendToAssistant(ExamQuestions question) {
        //A.xxx...
        StringBuilder stringBuilder = new StringBuilder();
        // Parts are joined with "..." separators: the question, then each non-empty option as
        // "A.text", "B.text" and so on.
        if (!TextUtils.isEmpty(question.getQuestion())) {
            stringBuilder.append(question.getQuestion()).append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionA())) {
            stringBuilder.append("A.").append(question.getOptionA()).append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionB())) {
            stringBuilder.append("B.").append(question.getOptionB()).append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionC())) {
            stringBuilder.append("C.").append(question.getOptionC()).append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionD())) {
            stringBuilder.append("D.").append(question.getOptionD()).append("...");
        }

        //是否包含答案
        if (mode == 1 || question.isAnswered()) {
            // Answer and analysis are added only in mode 1 or after answering, so the question is
            // read without its answer before the user has chosen.
            stringBuilder.append("答案").append("...").append(question.getAnswer()).append("...");
            // A question without an analysis reads none.
            if (!TextUtils.isEmpty(question.getAnalysis())) {
                stringBuilder.append("题目解析").append("...");
                // Both spellings of the break tag turn into the same separator; other HTML tags
                // stay in the text.
                stringBuilder.append(question.getAnalysis().replaceAll("<br/>", "...").replaceAll("<br>", "..."));
                stringBuilder.append("...");
            }
        }

        // Nothing is spoken when every part was empty and no answer section was added.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            AssistantManager.getInstance(DriverExamOneApplication.getInstance()).speak(stringBuilder.toString());
        }
    }

    /**
     * Switching mode rebuilds every kept page so enabled state and colours follow the new mode;
     * the answered flag stays on each question.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Set before notifyDataSetChanged so each kept page is answered POSITION_NONE and the
        // pager instantiates it again.
        refreshPending = true;
        if (refreshedItems == null) {
            refreshedItems = new ArrayList<>();
        } else {
            refreshedItems.clear();
        }
        notifyDataSetChanged();
        // notifyDataSetChanged has asked for every page the pager keeps.
        refreshPending = false;
        refreshedItems.clear();
    }

    /**
     * Rebuilds every kept page the same way setMode does, with the mode left unchanged.
     */
    public void markRefreshAll() {
        refreshPending = true;
        if (refreshedItems == null) {
            refreshedItems = new ArrayList<>();
        } else {
            refreshedItems.clear();
        }
        notifyDataSetChanged();
        // notifyDataSetChanged has asked for every page the pager keeps.
        refreshPending = false;
        refreshedItems.clear();
    }
}
