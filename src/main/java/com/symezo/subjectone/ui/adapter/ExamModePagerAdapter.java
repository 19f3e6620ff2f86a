/*
 * Shows exam questions as swipeable pages, one freshly inflated page per question, and handles
 * answering on each page. instantiateItem inflates a page, collects its views in a PageViewHolder
 * and passes them to bindItem, which fills the text, picture, options and explanation and installs
 * the listeners. When an option is checked, the listener records the choice on the question, saves
 * wrong answers through ExamDatabase and posts an event; updateOptions then recolours the options.
 * The mode field and each question's answered flag decide whether answers are already visible when
 * a page is bound.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.PagerAdapter;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.AssistantManager;
import com.symezo.subjectone.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamModePagerAdapter extends PagerAdapter {
    private List<ExamQuestions> questions;
    private Context context;
    /**
     * A value of 1 reveals answers and locks the options on every page; any other value keeps them
     * hidden until the question is answered.
     */
    private int mode;
    /**
     * While this flag is set, getItemPosition reports each page object as changed once, and
     * seenViews remembers which objects have already been reported.
     */
    private boolean needsRefresh = false;
    private List<Object> seenViews;

    public ExamModePagerAdapter(Context context, List<ExamQuestions> questions, int mode) {
        this.context = context;
        this.questions = questions;
        this.mode = mode;
        this.seenViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for a position.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ExamQuestions question = this.questions.get(position);
        // A new page is inflated on every call and views are never reused, so bindItem always
        // starts from the layout's default state.
        View pageView = createPage();
        PageViewHolder holder = createHolder(pageView);
        // A null entry still gets a page, left as the unbound layout.
        if (question != null) {
            bindItem(question, holder);
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Example with 3 questions: the first three distinct page objects each get POSITION_NONE,
        // which makes ViewPager destroy and rebuild them, and the flag clears on the third.
        if (needsRefresh && !seenViews.contains(object)) {
            seenViews.add(object);
            if (seenViews.size() == getCount()) {
                needsRefresh = false;
            }
            return POSITION_NONE;
        }
        // Objects seen before, or any object once the flag is cleared, fall back to the default
        // answer, so their pages are kept.
        return super.getItemPosition(object);
    }

    private View createPage() {
        // Inflated without a parent; the page is attached to the container later, in
        // instantiateItem.
        return LayoutInflater.from(context).inflate(R.layout.layout_exam_page, null);
    }

    private PageViewHolder createHolder(View pageView) {
        PageViewHolder holder = new PageViewHolder();

        holder.questionText = pageView.findViewById(R.id.text_question_state);
        holder.pictureView = pageView.findViewById(R.id.img_question);
        holder.optionACheck = pageView.findViewById(R.id.check_option_A);
        holder.optionBCheck = pageView.findViewById(R.id.check_option_B);
        holder.optionCCheck = pageView.findViewById(R.id.check_option_C);
        holder.optionDCheck = pageView.findViewById(R.id.check_option_D);
        holder.optionAIcon = pageView.findViewById(R.id.icon_option_A);
        holder.optionBIcon = pageView.findViewById(R.id.icon_option_B);
        holder.optionCIcon = pageView.findViewById(R.id.icon_option_C);
        holder.optionDIcon = pageView.findViewById(R.id.icon_option_D);
        holder.groupA = pageView.findViewById(R.id.group_option_A);
        holder.groupB = pageView.findViewById(R.id.group_option_B);
        holder.groupC = pageView.findViewById(R.id.group_option_C);
        holder.groupD = pageView.findViewById(R.id.group_option_D);
        holder.speakIcon = pageView.findViewById(R.id.icon_speaking);
        holder.answerText = pageView.findViewById(R.id.text_stem);
        holder.explanationText = pageView.findViewById(R.id.text_explanation);
        holder.answerGroup = pageView.findViewById(R.id.group_answer);
        return holder;
    }

    private void bindItem(final ExamQuestions question, PageViewHolder holder) {
        // A missing type is treated as a true/false question and written back to the question, so
        // every later type check and the listener setup see 0.
        if (question.getType() == null) {
            question.setType(0);
        }

        // Drawable shown in front of the question text, depending on its type
        int typeIconRes = R.drawable.ic_single;
        // Type 0 shows two options with the judge icon and type 1 shows four with the single icon;
        // any other type keeps the single icon and the layout's default option visibility.
        if (question.getType() == 0) {
            typeIconRes = R.drawable.ic_judge;
            holder.groupA.setVisibility(View.VISIBLE);
            holder.groupB.setVisibility(View.VISIBLE);
            holder.groupC.setVisibility(View.GONE);
            holder.groupD.setVisibility(View.GONE);
            holder.optionACheck.setText(question.getOptionA());
            holder.optionBCheck.setText(question.getOptionB());
        } else if (question.getType() == 1) {
            holder.groupA.setVisibility(View.VISIBLE);
            holder.groupB.setVisibility(View.VISIBLE);
            holder.groupC.setVisibility(View.VISIBLE);
            holder.groupD.setVisibility(View.VISIBLE);

            holder.optionACheck.setText(question.getOptionA());
            holder.optionBCheck.setText(question.getOptionB());
            holder.optionCCheck.setText(question.getOptionC());
            holder.optionDCheck.setText(question.getOptionD());
        }
        holder.questionText.setText(StringUtils.addImageSpan(context, question.getQuestion(), typeIconRes));

        if (!TextUtils.isEmpty(question.getImage())) {
            // The asset path is built from the image name, e.g. "abc" becomes "one/abc.webp"; if
            // the loader returns null the picture stays hidden.
            String pictureName = "one/" + question.getImage() + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(context, pictureName);
            if (bitmap != null) {
                holder.pictureView.setImageBitmap(bitmap);
                holder.pictureView.setVisibility(View.VISIBLE);
            } else {
                holder.pictureView.setVisibility(View.GONE);
            }
        } else {
            holder.pictureView.setVisibility(View.GONE);
        }
        // The click listener is attached even when the picture is hidden, so it checks for an
        // image name again before opening it.
        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(question.getImage())) {
                    AppUtils.showImage(context, question.getImage());
                }
            }
        });
        // The answer letter goes into answerText; the question text is shown through questionText.
        holder.answerText.setText(question.getAnswer());
        if (!TextUtils.isEmpty(question.getAnalysis())) {
            // The flag-taking fromHtml exists only from API 24 (N) on; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.explanationText.setText(Html.fromHtml(question.getAnalysis(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.explanationText.setText(Html.fromHtml(question.getAnalysis()));
            }
        } else {
            holder.explanationText.setText("");
        }

        boolean showAnswer = false;
        // Answers are shown on bind in mode 1 or when the question was answered earlier, for
        // example when an answered page is rebuilt after swiping away and back.
        if (mode == 1 || question.isAnswered()) {
            holder.answerGroup.setVisibility(View.VISIBLE);
            holder.optionACheck.setEnabled(false);
            holder.optionBCheck.setEnabled(false);
            holder.optionCCheck.setEnabled(false);
            holder.optionDCheck.setEnabled(false);
            showAnswer = true;
        } else {
            holder.answerGroup.setVisibility(View.GONE);
            holder.optionACheck.setEnabled(true);
            holder.optionBCheck.setEnabled(true);
            holder.optionCCheck.setEnabled(true);
            holder.optionDCheck.setEnabled(true);
        }
        // Colours the options now, so an answered or mode-1 page shows the correct option, and the
        // wrong choice if one was recorded, straight away.
        updateOptions(holder, question, showAnswer);

        // One listener is shared by every option box, so it reads the state of all boxes rather
        // than relying on which button fired.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Marking the question answered and disabling every box means no second choice can
                // be made on this page, and a rebuilt page opens in its answered state.
                question.setAnswered(true);
                holder.answerGroup.setVisibility(View.VISIBLE);
                holder.optionACheck.setEnabled(false);
                holder.optionBCheck.setEnabled(false);
                holder.optionCCheck.setEnabled(false);
                holder.optionDCheck.setEnabled(false);
                // The choice comes from the last checked box in A-to-D order, since later checks
                // overwrite earlier ones; if no box is checked it stays empty.
                String choice = "";
                if (holder.optionACheck.isChecked()) {
                    choice = "A";
                }
                if (holder.optionBCheck.isChecked()) {
                    choice = "B";
                }
                if (holder.optionCCheck.isChecked()) {
                    choice = "C";
                }
                if (holder.optionDCheck.isChecked()) {
                    choice = "D";
                }
                ExamRecord record = new ExamRecord();
                record.setQuestionId(question.getQuestionId());
                record.setCarType(AppConfig.carType);
                record.setSubject(question.getSubject());
                record.setAnswer(question.getAnswer());
                record.setUserAnswer(choice);
                // The result is 1 for a match, -1 for a mismatch and 0 when no choice was found; a
                // choice is a single letter, so it matches only an answer stored as exactly that
                // letter.
                int result = 0;
                if (!TextUtils.isEmpty(choice)) {
                    if (choice.equals(question.getAnswer())) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                }
                record.setResult(result);
                question.setExamRecord(record);

                // Only wrong answers are stored as an AnswerRecord, each with status 0.
                if (result == -1) {
                    AnswerRecord wrongRecord = new AnswerRecord();
                    wrongRecord.setQuestionId(question.getQuestionId());
                    wrongRecord.setCarType(AppConfig.carType);
                    wrongRecord.setSubject(question.getSubject());
                    wrongRecord.setSpecialType(question.getSpecialType());
                    wrongRecord.setChapter(question.getChapter());
                    wrongRecord.setStatus(0);
                    ExamDatabase.getInstance().saveAnswerRecord(wrongRecord);
                }
                updateOptions(holder, question, true);
                // Event 1002 carries the result value 1, -1 or 0 to whoever listens on the bus.
                EventBus.getInstance().post(EventMessage.create(1002, result));
            }
        };
        holder.optionACheck.setOnCheckedChangeListener(listener);
        holder.optionBCheck.setOnCheckedChangeListener(listener);
        // C and D get the listener only for four-option questions; for true/false questions those
        // boxes are hidden anyway.
        if (question.getType() == 1) {
            holder.optionCCheck.setOnCheckedChangeListener(listener);
            holder.optionDCheck.setOnCheckedChangeListener(listener);
        }
        holder.speakIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null) {
                    // The icon toggles speech: a tap while speaking stops it, otherwise the
                    // question is read aloud.
                    if (AssistantManager.getInstance(DriverExamOneApplication.getInstance()).isSpeaking()) {
                        AssistantManager.getInstance(DriverExamOneApplication.getInstance()).stop();
                    } else {
                        speakQuestion(question);
                    }
                }
            }
        });
    }

    /**
     * All four options are recoloured even when C and D are hidden, which does no harm because
     * hidden views are not drawn.
     */
    private void updateOptions(PageViewHolder holder, ExamQuestions question, boolean showAnswer) {
        updateOption("A", holder.optionAIcon, holder.optionACheck, question, showAnswer, R.drawable.bg_option_circle_style);
        updateOption("B", holder.optionBIcon, holder.optionBCheck, question, showAnswer, R.drawable.bg_option_circle_style_b);
        updateOption("C", holder.optionCIcon, holder.optionCCheck, question, showAnswer, R.drawable.bg_option_circle_style_c);
        updateOption("D", holder.optionDIcon, holder.optionDCheck, question, showAnswer, R.drawable.bg_option_circle_style_d);
    }

    private void updateOption(String option, ImageView iconView, CheckBox checkBox,
                              ExamQuestions question, boolean showAnswer, int defaultBgRes) {
        int color = R.color.colorBlack;
        // Example: answer "B", recorded user answer "C", answers shown: B gets the correct
        // background and green text, C gets the wrong background and red text, and A and D keep
        // their default background and black text.
        if (question.getAnswer() != null
                && question.getAnswer().equals(option)
                && (showAnswer || mode == 1)) {
            iconView.setBackgroundResource(R.drawable.bg_option_correct);
            color = R.color.colorGreen;
        } else if (showAnswer
                && question.getAnswer() != null
                && !question.getAnswer().equals(option)
                && question.getExamRecord() != null
                && question.getExamRecord().getUserAnswer().equals(option)) {
            iconView.setBackgroundResource(R.drawable.bg_option_wrong);
            color = R.color.colorRed;
        } else {
            iconView.setBackgroundResource(defaultBgRes);
        }
        checkBox.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Builds the spoken text from the question and each non-empty option, with "..." between parts
     * to give pauses in speech.
     */
    private void speakQuestion(ExamQuestions question) {
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(question.getQuestion())) {
            content.append(question.getQuestion());
            content.append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionA())) {
            content.append("A.");
            content.append(question.getOptionA());
            content.append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionB())) {
            content.append("B.");
            content.append(question.getOptionB());
            content.append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionC())) {
            content.append("C.");
            content.append(question.getOptionC());
            content.append("...");
        }
        if (!TextUtils.isEmpty(question.getOptionD())) {
            content.append("D.");
            content.append(question.getOptionD());
            content.append("...");
        }
        // The answer and the explanation are read only when they would also be visible on the
        // page, that is in mode 1 or after answering.
        if (mode == 1 || question.isAnswered()) {
            content.append("答案...");
            content.append(question.getAnswer());
            content.append("...");
            content.append("题目解析");
            content.append("...");
            String analysis = question.getAnalysis();
            if (analysis != null) {
                // Both br tag spellings become pauses; other HTML in the explanation is passed
                // through as it is.
                analysis = analysis.replaceAll("<br/>", "...").replaceAll("<br>", "...");
                content.append(analysis);
            }
            content.append("...");
        }
        if (!TextUtils.isEmpty(content.toString())) {
            AssistantManager.getInstance(DriverExamOneApplication.getInstance()).speak(content.toString());
        }
    }

    /**
     * A plain holder that is not stored on the view; it stays alive through the listeners that
     * bindItem captures.
     */
    public static class PageViewHolder {
        private TextView questionText;
        private ImageView pictureView;
        private CheckBox optionACheck;
        private CheckBox optionBCheck;
        private CheckBox optionCCheck;
        private CheckBox optionDCheck;
        private ImageView optionAIcon;
        private ImageView optionBIcon;
        private ImageView optionCIcon;
        private ImageView optionDIcon;
        private Group groupA;
        private Group groupB;
        private Group groupC;
        private Group groupD;
        private ImageView speakIcon;
        private TextView answerText;
        private TextView explanationText;
        private Group answerGroup;
    }
}
