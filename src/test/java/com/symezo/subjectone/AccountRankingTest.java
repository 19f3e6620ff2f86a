/*
 * Builds a ranking on the test server from four exam results by two users. It checks that
 * RankingActivity shows one row per user, best score first. The signed-in user uploads 90 in 1200
 * s and 95 in 1500 s, the other user 98 in 600 s and 80 in 300 s. The best scores are 98 for 老司机
 * and 95 for the signed-in user, who therefore ranks second; that row's 1500 s shows as "25分0秒".
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.RankingActivity;
import com.symezo.subjectone.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The ranking from uploaded exam results, best per user, with the user's own rank. */
@RunWith(RobolectricTestRunner.class)
public class AccountRankingTest extends AccountTestBase {
    /**
     * Shared by every callback from count(), so each wait compares against a running total.
     */
    private final AtomicInteger replies = new AtomicInteger();

    @Test
    public void rankingListsBestResultsAndFindsOwnRank() throws Exception {
        openHome();
        UserInfoEntity me = signIn();
        UserInfoEntity other = JsonUtils.fromJson("{\"unionid\":\"u-other\",\"nickname\":\"老司机\"}", UserInfoEntity.class);
        UserApi.updateUser(other, "上海", count());
        // The other user is registered, and its reply awaited, before results are uploaded for it.
        waitFor(() -> replies.get() == 1);
        upload(other, 98, 600);
        upload(me, 90, 1200);
        upload(me, 95, 1500);
        upload(other, 80, 300);
        // One registration plus four uploads gives 5.
        waitFor(() -> replies.get() == 5);

        personal.getView().findViewById(R.id.layout_personal_ranking).performClick();
        RankingActivity ranking = launchNext(RankingActivity.class);
        RecyclerView list = ranking.findViewById(R.id.rv_activity_rank);
        // Two rows: the four results collapse to one per user.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);

        assertEquals("老司机", ((TextView) list.getChildAt(0).findViewById(R.id.name_text_view)).getText().toString());
        assertEquals("98分", ((TextView) list.getChildAt(0).findViewById(R.id.score_text_view)).getText().toString());
        assertEquals(me.getNickname(), ((TextView) list.getChildAt(1).findViewById(R.id.name_text_view)).getText().toString());
        // 1500 s = 25 × 60 + 0, the time of the 95-point result, so the row keeps the best
        // result's duration, not the 1200 s of the 90-point one.
        assertEquals("25分0秒", ((TextView) list.getChildAt(1).findViewById(R.id.duration_view)).getText().toString());
        // The hint reports the signed-in user's place in the list: 95 behind 98 is second.
        assertEquals("恭喜您已上榜，排名第2位~", ((TextView) ranking.findViewById(R.id.tv_activity_rank_hint)).getText().toString());
    }

    /** Uploads an exam result the way the exam screens do. */
    private void upload(UserInfoEntity user, int score, int duration) {
        ExamResult result = new ExamResult();
        // Car type and subject follow AppConfig, so every upload lands in the same ranking.
        result.setCarType(AppConfig.carType);
        result.setSubject(AppConfig.subject);
        result.setScore(score);
        result.setDuration(duration);
        // Fixed question ids and no wrong ids; only score and duration vary between uploads.
        result.setQuestionIds("1010521;1010931");
        result.setWrongIds("");
        ExamApi.submitExamResult(result, user.getUnionid(), count());
    }

    /**
     * A new callback on each call, but each one increments the same counter; errors are not
     * counted.
     */
    private ResultCallback<CommonResult<Object>> count() {
        return new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onNext(CommonResult<Object> result) {
                replies.incrementAndGet();
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }
}
