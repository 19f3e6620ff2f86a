/*
 * Seeds the test server directly through UserApi and ExamApi, then opens the high-wrong practice
 * and checks that it loads the questions from the uploaded wrong lists. One callback counts
 * replies, so the test waits for the user registration and both exams before opening the screen.
 * Both exams cover the same three questions. 1010012 is wrong twice and 1010003 and 1010007 once
 * each, so the union is three ids and the progress ends in "/3".
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The high-wrong practice, opened as the VIP gate opens it, loads the questions most often wrong on the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountHighWrongTest extends AccountTestBase {

    @Test
    public void highWrongPracticeLoadsServerWrongIds() throws Exception {
        // onError doesn't count, so a failed request leaves the wait unmet until it runs out.
        AtomicInteger replies = new AtomicInteger();
        ResultCallback<CommonResult<Object>> count = new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onNext(CommonResult<Object> result) {
                replies.incrementAndGet();
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        UserInfoEntity user = JsonUtils.fromJson("{\"unionid\":\"u-exam\",\"nickname\":\"考生\"}", UserInfoEntity.class);
        UserApi.updateUser(user, "北京", count);
        // The user's reply is awaited before any result is submitted under its unionid.
        waitFor(() -> replies.get() == 1);
        // Wrong ids are semicolon-separated question ids, in the same form as questionIds.
        for (String wrongIds : new String[]{"1010003;1010012", "1010012;1010007"}) {
            ExamResult result = new ExamResult();
            result.setCarType(AppConfig.carType);
            result.setSubject(AppConfig.subject);
            result.setScore(98);
            result.setDuration(600);
            result.setQuestionIds("1010003;1010007;1010012");
            result.setWrongIds(wrongIds);
            ExamApi.submitExamResult(result, user.getUnionid(), count);
        }
        // One registration reply plus two exam replies gives 3.
        waitFor(() -> replies.get() == 3);

        ExerciseWithModeActivity exercise = launch(ExerciseWithModeActivity.class,
                new Intent(app, ExerciseWithModeActivity.class).putExtra("exercise_type", "high_wrong"));
        TextView progress = exercise.findViewById(R.id.tv_question_progress);
        // Waits until the total has loaded, then the first question must show as 1 of 3.
        waitFor(() -> progress.getText().toString().endsWith("/3"));

        assertEquals("1/3", progress.getText().toString());
        assertFalse(exercise.isFinishing());
    }
}
