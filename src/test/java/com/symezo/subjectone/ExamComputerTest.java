/*
 * Drives the computer-style exam under Robolectric, with sign-in written straight into preferences
 * by login. The main test points api.server at a local HttpServer that queues each request's
 * content type, path and body. It then opens the exam through the pre-exam gate, answers on the
 * sheet and submits. It checks the stored result and records, the upload and the report. The other
 * tests cover recreation, the timer after submission, the pay gate at zero experience and the
 * failure prompt after too many wrong answers. Each test clears the static ExamDatabase instance
 * first, so getInstance builds a new store.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.ExamOfComputerActivity;
import com.symezo.subjectone.ui.activity.ExamOfComputerPreActivity;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Computer-style exam behind the login and VIP gate: answer sheet, options, wrong-answer dialog,
 * submit and the report.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamComputerTest {

    @Before
    public void freshDatabase() {
        // Without this, results saved by an earlier test would stay in the singleton and break
        // counts such as the single stored result expected below.
        ReflectionHelpers.setStaticField(ExamDatabase.class, "instance", null);
    }

    @Test
    public void computerExamRunsToReport() throws Exception {
        // the result upload goes to a server on this machine
        final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the real one is read back from getAddress for
        // api.server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uploads.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every path gets the same 200 reply with code 0; the handler does not check the path,
            // the assertion further down does.
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("api.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Experience 3 lets the gate open the exam; withoutExperienceTheGateAsksToPay shows that 0
        // sends the user to VipPayActivity.
        login(3);
        ExamOfComputerPreActivity pre = Robolectric.buildActivity(ExamOfComputerPreActivity.class).setup().get();
        pre.findViewById(R.id.btn_exam_start).performClick();
        Intent examIntent = shadowOf(pre).getNextStartedActivity();
        assertEquals(ExamOfComputerActivity.class.getName(), examIntent.getComponent().getClassName());

        ExamOfComputerActivity exam = Robolectric.buildActivity(ExamOfComputerActivity.class, examIntent).setup().get();
        // 100 questions plus the 21 label cells of the 11-column sheet
        assertEquals(121, ((RecyclerView) exam.findViewById(R.id.rv_question_sheet)).getAdapter().getItemCount());
        // questions holds the sheet cells in adapter order. The 121 cells are 11 rows of 11, and
        // all of row 0 plus the first cell of each later row are labels (11 + 10 = 21). So cell 12
        // is question 1, 13 is question 2 and 120 is question 100.
        List<ExamQuestions> cells = ReflectionHelpers.getField(exam, "questions");
        ExamQuestions first = cells.get(12);
        ExamQuestions second = cells.get(13);
        exam.findViewById(radioOf(first.getAnswer())).performClick();
        exam.findViewById(R.id.btn_next).performClick();
        // Picks A unless A is right, otherwise B, so the second question is always answered wrong.
        exam.findViewById(radioOf("A".equals(second.getAnswer()) ? "B" : "A")).performClick();
        exam.findViewById(R.id.btn_next).performClick();
        // leaving a wrong answer shows its analysis
        ExamMockTest.clickDialogButton(R.id.btn_confirm);
        // question 100 is picked on the sheet and answered right, then the paper goes in from there
        RecyclerView sheet = exam.findViewById(R.id.rv_question_sheet);
        // The last cell need not be laid out yet; scrolling and idling make
        // findViewHolderForAdapterPosition return a holder rather than null.
        sheet.scrollToPosition(120);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewHolderForAdapterPosition(120).itemView.performClick();
        exam.findViewById(radioOf(cells.get(120).getAnswer())).performClick();

        // the confirmation counts the answer on screen; after 继续考试 that question is read-only
        exam.findViewById(R.id.btn_submit).performClick();
        TextView counts = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Question 1 right, question 2 wrong and question 100 right while still on screen give 2
        // right, 1 wrong and 100 - 3 = 97 unanswered.
        assertEquals("答对2题，答错1题，未答97题", counts.getText().toString());
        ExamMockTest.clickDialogButton(R.id.btn_second);
        // The answered question on screen is locked after 继续考试, shown by its first option being
        // disabled.
        assertFalse(exam.findViewById(R.id.radio_a).isEnabled());
        exam.findViewById(R.id.btn_submit).performClick();
        ExamMockTest.clickDialogButton(R.id.btn_first);
        // the score dialog: 回顾试卷 opens the report
        ExamMockTest.clickDialogButton(R.id.btn_second);
        Intent reportIntent = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamOfReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        // Score 2 equals the right answers, and wrongIds holds the single wrong question's id.
        List<ExamResult> stored = ExamDatabase.getInstance().queryExamResults(0, 1);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getScore());
        assertEquals(String.valueOf(second.getQuestionId()), stored.get(0).getWrongIds());
        // the stored paper holds the 100 questions, not the sheet's label cells
        assertEquals(100, stored.get(0).getQuestionIds().split(";").length);
        // Three records, one per answered question; the 97 untouched questions leave none.
        assertEquals(3, ExamDatabase.getInstance().queryRecords(0, 1, stored.get(0).getId()).size());

        // The upload arrives on the server's own thread, so poll waits up to ten seconds for the
        // handler to queue it.
        String upload = uploads.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("application/json; charset=utf-8 /api/v1/pub/exam/add_exam_result ")
                && upload.contains("\"score\":2"));
        System.clearProperty("api.server");
        server.stop(0);

        ExamOfReportActivity report = Robolectric.buildActivity(ExamOfReportActivity.class, reportIntent).setup().get();
        assertEquals("2分", ((TextView) report.findViewById(R.id.tv_score)).getText().toString());
    }

    /** A recreated screen (a rotation) goes on with the same paper, its answers and its sheet. */
    @Test
    public void recreatedExamKeepsPaperAndAnswers() {
        login(3);
        // setup runs create through resume; recreate later destroys and rebuilds the activity from
        // its saved state, as a rotation would.
        ActivityController<ExamOfComputerActivity> controller = Robolectric.buildActivity(ExamOfComputerActivity.class).setup();
        List<ExamQuestions> cells = ReflectionHelpers.getField(controller.get(), "questions");
        String secondText = cells.get(13).getQuestion();
        controller.get().findViewById(radioOf(cells.get(12).getAnswer())).performClick();
        controller.get().findViewById(R.id.btn_next).performClick();

        ExamOfComputerActivity exam = controller.recreate().get();
        assertEquals(121, ((RecyclerView) exam.findViewById(R.id.rv_question_sheet)).getAdapter().getItemCount());
        cells = ReflectionHelpers.getField(exam, "questions");
        // The same text at cell 13 shows that the paper was restored and not drawn again.
        assertEquals(secondText, cells.get(13).getQuestion());
        exam.findViewById(R.id.btn_submit).performClick();
        TextView counts = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Only the answer to question 1 was given before recreation, so it is kept alone: 1 right,
        // 0 wrong, 99 unanswered.
        assertEquals("答对1题，答错0题，未答99题", counts.getText().toString());
    }

    /** Time running out while the score of a submitted paper shows does not submit it again. */
    @Test
    public void submittedExamIsNotSubmittedAgainWhenTimeRunsOut() throws Exception {
        login(3);
        // The state is built by hand and passed to both create and postCreate so that the exam
        // resumes with time_remaining at 2.
        Bundle saved = new Bundle();
        saved.putInt("vehiceltype", 0);
        saved.putInt("subjecttype", 1);
        saved.putInt("time_remaining", 2);
        ExamOfComputerActivity exam = Robolectric.buildActivity(ExamOfComputerActivity.class)
                .create(saved).start().postCreate(saved).resume().visible().get();
        exam.findViewById(R.id.btn_submit).performClick();
        ExamMockTest.clickDialogButton(R.id.btn_first);
        // Sleeping 3.5 s lets the 2-second timer run out while the score shows; after idling there
        // must still be exactly one stored result.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ExamDatabase.getInstance().queryExamResults(0, 1).size());
    }

    @Test
    public void withoutExperienceTheGateAsksToPay() {
        login(0);
        ExamOfComputerPreActivity pre = Robolectric.buildActivity(ExamOfComputerPreActivity.class).setup().get();
        pre.findViewById(R.id.btn_exam_start).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(VipPayActivity.class.getName(), next.getComponent().getClassName());
        // The gate also marks the pay intent with must_pay set to true.
        assertTrue(next.getBooleanExtra("must_pay", false));
    }

    @Test
    public void lastWrongAnswerOverTheLimitOffersToSubmit() {
        login(3);
        ExamOfComputerActivity exam = Robolectric.buildActivity(ExamOfComputerActivity.class).setup().get();
        List<ExamQuestions> cells = ReflectionHelpers.getField(exam, "questions");
        // eleven wrong answers pass the ten wrong points allowed
        int index = 12;
        for (int n = 0; n < 11; n++) {
            ExamQuestions question = cells.get(index);
            exam.findViewById(radioOf("A".equals(question.getAnswer()) ? "B" : "A")).performClick();
            exam.findViewById(R.id.btn_next).performClick();
            // Each wrong answer shows its analysis on leaving, which must be closed before the
            // next question.
            ExamMockTest.clickDialogButton(R.id.btn_confirm);
            // Steps over the label cell that opens each row: after 21 (21 % 11 == 10) comes 23, so
            // the eleven questions are cells 12 to 21 and 23.
            index += index % 11 == 10 ? 2 : 1;
        }
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        // After the eleventh analysis is closed, the latest dialog is the failure prompt.
        assertEquals("考试不合格提示", title.getText().toString());
    }

    /**
     * Writes the sign-in state the screens read from preferences: is_login and a user_info JSON
     * whose experience decides the gate.
     */
    static void login(int experience) {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.putBoolean(app, "is_login", true);
        SpUtils.putString(app, "user_info",
                "{\"nickname\":\"考生\",\"sex\":1,\"unionid\":\"u1\",\"experience\":" + experience + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps an answer letter to its option; anything but A, B or C falls to D.
     */
    static int radioOf(String letter) {
        return "A".equals(letter) ? R.id.radio_a : "B".equals(letter) ? R.id.radio_b
                : "C".equals(letter) ? R.id.radio_c : R.id.radio_d;
    }
}
