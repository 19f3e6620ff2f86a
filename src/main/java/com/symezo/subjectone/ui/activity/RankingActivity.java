/*
 * Fetches the exam ranking for the current AppConfig car type and subject and shows it in a
 * RecyclerView, with a hint telling a logged-in user whether and where they placed. initListener
 * starts the request, and its callback copies a successful result into the shared rankings list
 * and posts MSG_RANK_LOADED to RankingHandler. The handler then calls updateRankView, which builds
 * or refreshes the adapter and sets the hint. updateRankView uses recyclerView and rankHintView,
 * so initWidget must have assigned them before the response is handled.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ExamApi;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.RankingResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.adapter.RankingAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜界面
 */
public class RankingActivity extends BaseActivity {

    //INNER CLASS
    private static class RankingHandler extends Handler {

        //复用的变量
        private final WeakReference<RankingActivity> activityRef;

        //构造方法
        public RankingHandler(RankingActivity activity) {
            // The activity is held weakly so a message still queued after the screen is gone does
            // not keep it alive; handleMessage then gets null and does nothing.
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            //区分消息类型 - 更新视图
            RankingActivity activity = this.activityRef.get();
            // Only MSG_RANK_LOADED is acted on; any other message code is ignored.
            if (activity != null && msg.what == MSG_RANK_LOADED) {
                activity.updateRankView();
            }
        }
    }

    //METHOD

    /**
     * 刷新排行榜视图
     */
    private void updateRankView() {
        // The adapter is built on the first load only and receives the same list object the
        // callback fills; later loads pass that list again through updateRankings.
        if (rankingAdapter == null) {
            //创建对象 - 设置刷新
            rankingAdapter = new RankingAdapter(this, rankings);
            rankingAdapter.setOnItemClickListener(new RankingAdapter.RankingClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // The index is checked against the current size because a later response
                    // clears and refills the same list.
                    if (pos < rankings.size()) {
                        RankingResult ranking = rankings.get(pos);
                        if (ranking != null) {
                            Intent intent = new Intent(context, ViewPictureActivity.class);
                            // The picture screen gets the ranked user's head image name, and load
                            // mode 2 is passed to it as is.
                            intent.putExtra("picture_name", ranking.getUser().getHead_img());
                            intent.putExtra("load_mode", 2);
                            context.startActivity(intent);
                            ((BaseActivity) context).overridePendingTransition(R.anim.common_two, R.anim.common_one);
                        }
                    }
                }
            });
            recyclerView.setAdapter(rankingAdapter);
        } else {
            //刷新数据
            rankingAdapter.updateRankings(rankings);
        }
        //寻找我的排名
        if (SpUtils.getBoolean(context, "is_login", false)) {
            //读取用户数据
            String userJson = SpUtils.getString(context, "user_info");
            if (!TextUtils.isEmpty(userJson)) {
                //判空
                UserInfoEntity userInfoEntity = JsonUtils.fromJson(userJson, UserInfoEntity.class);
                // A rank is looked for only when is_login is true, stored user JSON exists and
                // parses, and it has a non-empty unionid; every other path falls through to hiding
                // the hint.
                if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getUnionid())) {
                    int pos = -1;
                    rankHintView.setVisibility(View.VISIBLE);
                    //寻找匹配元素
                    for (int i = 0; i < rankings.size(); i++) {
                        RankingResult ranking = rankings.get(i);
                        if (ranking != null && userInfoEntity.getUnionid().equals(ranking.getUnion_id())) {
                            pos = i;
                            break;
                        }
                    }
                    // The index becomes a 1-based place, e.g. a match at index 2 shows place 3;
                    // with no match pos stays -1 and the not-ranked text is shown.
                    rankHintView.setText(pos >= 0 ? ("恭喜您已上榜，排名第" + (pos + 1) + "位~") : "很遗憾您未上榜，继续加油~");
                    return;
                }
            }
        }
        rankHintView.setVisibility(View.GONE);
    }

    //FRAMEWORK

    @Override
    protected void initData() {
        setContentView(R.layout.activity_ranking);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        //获取排行榜
        handler = new RankingHandler(this);
        // The list exists before the request, so updateRankView and the click listener never see
        // null even if no data ever arrives.
        rankings = new ArrayList<>();
        ExamApi.fetchExamRanking(AppConfig.carType, AppConfig.subject, new ResultCallback<CommonResult<List<RankingResult>>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(CommonResult<List<RankingResult>> listCommonResult) {
                // Only a non-null result with code 0 and non-null data changes the list; any other
                // result, onError and onComplete leave the screen untouched.
                if (listCommonResult != null && listCommonResult.getCode() == 0 && listCommonResult.getData() != null) {
                    //赋值 - 发送消息
                    if (rankings != null) {
                        rankings.clear();
                    } else {
                        rankings = new ArrayList<>();
                    }
                    rankings.addAll(listCommonResult.getData());
                    // The view update is posted through the handler instead of run here, so it
                    // runs on the looper of the thread that created the handler in initListener.
                    handler.sendEmptyMessage(MSG_RANK_LOADED);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    protected void initWidget() {
        //初始化控件
        recyclerView = findViewById(R.id.rv_activity_rank);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankHintView = findViewById(R.id.tv_activity_rank_hint);
    }

    //VARIABLE
    private List<RankingResult> rankings;//当前持有的排行榜数据
    private RankingAdapter rankingAdapter;//排行榜适配器

    //views
    private RecyclerView recyclerView;
    private TextView rankHintView;

    private Handler handler;
    private static final int MSG_RANK_LOADED = 10000;//组件索引 - 排行榜界面 - HANDLER消息 - 排行榜真实数据获取成功

}
