/*
 * Shows the signed-in user's own forum topics in a pull-to-refresh list, with paging, opening a
 * post, enlarging its first image, liking and deleting. requestForumData fills the shared
 * forumList from ForumApi. Its callback then posts message 1000 to MyTopicHandler, which calls
 * setupAdapter to build or refresh the ForumAdapter. The page field is shared by the refresh and
 * load-more listeners, the event subscription and the request callbacks. A confirmed delete posts
 * event 1007, and the subscription answers it by reloading page 1. The code needs initWidget to
 * run before initView, and before any request answers, because both use refreshLayout.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ForumApi;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.FormZan;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.ui.adapter.ForumAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyTopicActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The single list the adapter is built on and that every response writes into: a page-1
     * response replaces its content, and later pages are appended to it.
     */
    private List<ForumResult.ForumBean> forumList;
    private RefreshLayout refreshLayout;
    private ForumAdapter adapter;
    private Handler handler;
    private String unionId;
    /**
     * Number of the page most recently requested. Load-more raises it, pull-to-refresh and events
     * reset it to 1, and a failed request may lower it again.
     */
    private int page = 1;
    private IWXAPI wxApi;
    private UserInfoEntity userInfo;
    private CommonDialog loginDialog;
    /**
     * Id of the post chosen by the last long press, read later by the delete dialog's confirm
     * button.
     */
    private int deletePostId;
    private CommonDialog deleteDialog;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_my_topic);
    }

    @Override
    protected void initListener() {
        if (getIntent() != null) {
            // The user comes from the launching intent first; stored JSON under the same key is
            // only the fallback, and with neither the union id stays an empty string.
            userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user_info");
        }
        if (userInfo == null) {
            String userJson = SpUtils.getString(context, "user_info");
            if (!TextUtils.isEmpty(userJson)) {
                userInfo = JsonUtils.fromJson(userJson, UserInfoEntity.class);
            }
        }
        unionId = "";
        if (userInfo != null) {
            unionId = userInfo.getUnionid();
        }
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        page = 1;
        forumList = new ArrayList<>();
        // MyTopicHandler holds this activity only weakly, so a message handled after the activity
        // is gone is dropped instead of touching its views.
        handler = new MyTopicHandler(this);
        // The first load uses the current time as its anchor, so it asks for the newest posts.
        requestForumData(page, System.currentTimeMillis(), unionId);
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                switch (eventMessage.getType()) {
                    // deletePost posts 1007 after the server accepts a delete, so the list is
                    // reloaded from page 1 and no longer shows the removed topic.
                    case 1007://话题被删除后刷新列表
                        page = 1;
                        requestForumData(page, System.currentTimeMillis(), unionId);
                        break;
                    // This branch only replaces userInfo when stored JSON exists and parses. The
                    // request below then asks for that user's topics.
                    case 1008:
                        //需要刷新当前list里面的数据
                        String userJson = SpUtils.getString(context, "user_info");
                        if (TextUtils.isEmpty(userJson)){
                            return;
                        }
                        UserInfoEntity userInfoEntity = JsonUtils.fromJson(userJson, UserInfoEntity.class);
                        if (userInfoEntity == null){
                            return;
                        }
                        userInfo = userInfoEntity;
                        unionId = userInfo.getUnionid();
                        page = 1;
                        requestForumData(page, System.currentTimeMillis(), unionId);
                        break;
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Pull-to-refresh restarts from page 1; when that response arrives its page number of 1
        // clears the old list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout layout) {
                page = 1;
                requestForumData(page, System.currentTimeMillis(), unionId);
                // The 3000 ms argument schedules the spinner to close even if no answer comes; the
                // request callbacks close it sooner.
                refreshLayout.finishRefresh(3000);
            }
        });
        // This callback asks for the next page. page is incremented before the request and
        // stepped back if the request fails.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                page++;
                long pageTime = System.currentTimeMillis();
                // The anchor is the create_time of the first item whose priority is 0, skipping
                // items with other priorities. For example, with [priority 5, priority 0 created
                // at T] the request is sent with T; if no such item exists, the current time is
                // used.
                for (ForumResult.ForumBean bean : forumList) {
                    if (bean != null && bean.getPriority() == 0) {
                        pageTime = bean.getCreate_time();
                        break;
                    }
                }
                requestForumData(page, pageTime, unionId);
                refreshLayout.finishLoadMore(3000);
            }
        });
    }

    @Override
    protected void initWidget() {
        // These lookups must happen before initView, which registers listeners on refreshLayout.
        recyclerView = findViewById(R.id.my_topic_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = findViewById(R.id.my_topic_refresh_layout);
    }


    /**
     * Static, so it keeps no hidden reference to the activity; the WeakReference is its only link,
     * and a null result means the message is ignored.
     */
    private static class MyTopicHandler extends Handler {

        private final WeakReference<MyTopicActivity> activityRef;

        public MyTopicHandler(MyTopicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyTopicActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1000://更新数据
                        // Message 1000 is sent after every successful network answer, even one
                        // with a non-zero code, so the list is redrawn from whatever forumList
                        // holds.
                        activity.setupAdapter();
                        break;

                }
            }

        }
    }

    /**
     * Asks the WeChat app for authorization with the user-info scope; the state string is sent
     * along so the reply can be matched to this request.
     */
    private void sendWechatAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_for_jr";
        wxApi.sendReq(req);
    }

    /**
     * This requests 10 posts per page. pageTime anchors the paging, and unionId carries the union
     * id.
     */
    private void requestForumData(int pageNo, long pageTime, String unionId) {
        // pageNo is captured by the callback, so a late answer is compared with the page number
        // current at that time, not at request time.
        ForumApi.listForums(pageNo, 10, pageTime, unionId, new ResultCallback<CommonResult<ForumResult>>() {
            @Override
            public void onError(Throwable throwable) {
                Log.i("MyTopic", "requestForumData onError:" + throwable.toString());
                // A failed page is asked for again by the next load-more.
                if (pageNo > 1 && page == pageNo) {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onNext(CommonResult<ForumResult> forumResultCommonResult) {
                Log.i("MyTopic", "requestForumData onNext:" + forumResultCommonResult.toString());
                // Data is changed only for code 0 with a non-null body; any other answer leaves
                // forumList as it was.
                if (forumResultCommonResult != null && forumResultCommonResult.getCode() == 0) {
                    if (forumResultCommonResult.getData() != null) {
                        int pageNum = forumResultCommonResult.getData().getPageNum();
                        if (forumList == null) {
                            forumList = new ArrayList<>();
                        }
                        // The server's own page number decides replace versus append, so a page-1
                        // answer clears the list even if it arrives after a later page.
                        if (pageNum == 1) {
                            forumList.clear();
                        }
                        if (forumResultCommonResult.getData().getList() != null) {
                            forumList.addAll(forumResultCommonResult.getData().getList());
                        }
                        // Load-more stays on only while more pages exist: page 2 of 3 keeps it on,
                        // and page 3 of 3 turns it off.
                        refreshLayout.setEnableLoadMore(pageNum < forumResultCommonResult.getData().getPages());
                        Log.i("MyTopic", "forumResultCommonResult" + forumResultCommonResult.getData().toString());
                    }
                }
                handler.sendEmptyMessage(1000);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The dialog is built once and reused. Its confirm button reads deletePostId when clicked, so
     * it always deletes the post from the most recent long press.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            String[] texts = new String[]{"取消", "确定"};
            View.OnClickListener[] listeners = new View.OnClickListener[]{new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击取消
                    deleteDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击了确定
                    deleteDialog.dismiss();
                    deletePost(deletePostId);
                }
            }};
            deleteDialog = new CommonDialog(context, "温馨提示", "您确定要删除该话题吗？", texts, listeners, false);
        }
        deleteDialog.show();
    }

    /**
     * 发起登录
     */
    private void showLoginDialog() {
        // Built lazily and reused. Its confirm button closes the dialog and starts WeChat
        // authorization; the message tells the user they must log in before liking.
        if (loginDialog == null) {
            String[] texts = new String[]{"取消", "确定"};
            View.OnClickListener[] listeners = new View.OnClickListener[]{new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击取消
                    loginDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击了确定
                    loginDialog.dismiss();
                    sendWechatAuth();
                }
            }};
            loginDialog = new CommonDialog(context, "登录提示", "登录后方可点赞，马上进行登录吗？", texts, listeners, false);
        }
        loginDialog.show();
    }

    /**
     * The first call creates the adapter, wires its four listeners and attaches it. Every later
     * call only passes the current list and union id to updateForums. userInfo is loaded again
     * from storage here if it is still missing.
     */
    private void setupAdapter() {
        if (userInfo == null) {
            String userJson = SpUtils.getString(context, "user_info");
            if (!TextUtils.isEmpty(userJson)) {
                userInfo = JsonUtils.fromJson(userJson, UserInfoEntity.class);
            }
        }
        String unionId = "";
        if (userInfo != null) {
            unionId = userInfo.getUnionid();
        }
        if (adapter == null) {
            adapter = new ForumAdapter(context, forumList, unionId);
            adapter.setItemClickListener(new ForumAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is checked against forumList because the list can shrink when a
                    // new page-1 answer replaces it.
                    if (position < forumList.size()) {
                        Intent intent = new Intent(context, PostDetailActivity.class);
                        intent.putExtra("post_info", forumList.get(position));
                        startActivityWithAnimation(intent);
                    }
                }
            });
            adapter.setItemLongClickListener(new ForumAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    if (position < forumList.size()) {
                        ForumResult.ForumBean forumBean = forumList.get(position);
                        if (forumBean != null) {
                            // Only the id is kept here; nothing is sent until the user confirms in
                            // the dialog.
                            deletePostId = forumBean.getId();
                            showDeleteDialog();
                        }
                    }
                }
            });
            adapter.setImageClickListener(new ForumAdapter.ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    if (position < forumList.size()) {
                        if (TextUtils.isEmpty(forumList.get(position).getImages())) {
                            return;
                        }
                        // Only the first entry of the comma-separated image string is opened, for
                        // example "a.jpg,b.jpg" opens a.jpg.
                        String[] images = forumList.get(position).getImages().split(",");
                        if (images != null && images.length > 0) {
                            Intent intent = new Intent(context, ViewPictureActivity.class);
                            intent.putExtra("picture_name", RetrofitClient.redirect("http://images.example/" + images[0]));
                            intent.putExtra("load_mode", 2);
                            startActivity(intent);
                            ((BaseActivity) context).overridePendingTransition(R.anim.activity_scale_bottom_in, R.anim.activity_fade_out);
                        }
                    }
                }
            });
            adapter.setPraiseClickListener(new ForumAdapter.PraiseClickListener() {
                @Override
                public void onPraiseClick(int position) {
                    // The stored is_login flag is checked before userInfo, so a logged-out user
                    // sees the login dialog even when a user object was loaded.
                    if (!SpUtils.getBoolean(context, "is_login", false)) {
                        //未登录
                        showLoginDialog();
                        return;
                    }
                    if (userInfo == null) {
                        return;
                    }
                    if (position < forumList.size()) {
                        ForumResult.ForumBean bean = forumList.get(position);
                        if (bean != null) {
                            int flag = 0;
                            List<FormZan> zanList = bean.getZan_list();
                            boolean alreadyPraised = false;
                            if (zanList != null) {
                                for (FormZan zan : zanList) {
                                    if (zan != null) {
                                        // A like belongs to this user when its union id matches
                                        // userInfo's. A match removes it and sends flag 1, and no
                                        // match adds a new like with flag 0.
                                        if (zan.getUnion_id().equals(userInfo.getUnionid())) {
                                            alreadyPraised = true;
                                            flag = 1;//取消赞
                                            zanList.remove(zan);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!alreadyPraised) {
                                FormZan formZan = new FormZan();
                                formZan.setName(userInfo.getNickname());
                                formZan.setUnion_id(userInfo.getUnionid());
                                formZan.setHead_img(userInfo.getHeadimgurl());
                                formZan.setForum_id(bean.getId());
                                zanList.add(formZan);
                            }
                            // The list is redrawn before the server answers, so the like toggles
                            // on screen at once.
                            adapter.updateForums(forumList, userInfo.getUnionid());
                            // The server's reply and any error are only logged; the on-screen like
                            // is not reverted on failure.
                            ForumApi.changeForumZan(userInfo, bean.getId(), flag, new ResultCallback<CommonResult<Object>>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    Log.i("MyTopic", "changeForumZanWithUrl onError:" + throwable.toString());
                                }

                                @Override
                                public void onNext(CommonResult<Object> objectCommonResult) {
                                    Log.i("MyTopic", "changeForumZanWithUrl onNext:" + objectCommonResult.toString());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            // The same unionId is passed on each update, so the adapter can tell which likes are
            // the current user's.
            adapter.updateForums(forumList, unionId);
        }
    }

    /**
     * Deletion is sent as an update through updateForumAdmin, on a new bean that carries the
     * chosen id, state 1 and priority -1000.
     */
    private void deletePost(int id) {
        ForumResult.ForumBean forumBean = new ForumResult.ForumBean();
        forumBean.setId(id);
        forumBean.setState(1);
        forumBean.setPriority(-1000);
        ForumApi.updateForumAdmin(forumBean, new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onError(Throwable throwable) {
                CommonToast.getInstance().showToast(MyTopicActivity.this, "删除失败");
            }

            @Override
            public void onNext(CommonResult<Object> objectCommonResult) {
                // A null body or a non-zero code counts as failure, the same as a transport error,
                // and the list is left unchanged.
                if (objectCommonResult == null || objectCommonResult.getCode() != 0) {
                    CommonToast.getInstance().showToast(MyTopicActivity.this, "删除失败");
                    return;
                }
                EventBus.getInstance().post(EventMessage.create(1007));
                CommonToast.getInstance().showToast(MyTopicActivity.this, "删除成功");
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
