/*
 * Shows a paged forum feed in a pull-to-refresh list, with an optional image banner above it, and
 * lets a logged-in user toggle a like on a post. Requests go through ForumApi. Each list response
 * is merged into forumList: page 1 replaces the contents and later pages append. A message to
 * ForumHandler then makes setupAdapter build or refresh the adapter. The refresh, load-more, event
 * and error paths all share currentPage. Liking needs a saved login; without one, a dialog offers
 * WeChat authorization.
 */
package com.symezo.subjectone.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.ads.AdPolicy;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ForumApi;
import com.symezo.subjectone.dto.BannerResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.FormZan;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.activity.PostDetailActivity;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;
import com.symezo.subjectone.ui.adapter.ForumAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
    /**
     * Built on the first like attempt made without a login, then reused for later attempts.
     */
    private CommonDialog praiseLoginDialog;

    private RecyclerView recyclerView;
    private ForumAdapter adapter;
    /**
     * Posts in display order. The same list object is handed to the adapter, and the click
     * listeners read it by position.
     */
    private List<ForumResult.ForumBean> forumList;
    /**
     * Created in initData on the thread running onCreateView, so the messages it receives are
     * handled on that thread.
     */
    private Handler handler;

    private RefreshLayout refreshLayout;
    /**
     * 1-based number of the last page requested. Load-more raises it, refresh and events reset it
     * to 1, and a failed later page lowers it again.
     */
    private int currentPage = 1;

    private Banner banner;

    private IWXAPI wxApi;

    /**
     * Cached login, read from the "user_info" preference when null and replaced when event 1008
     * arrives.
     */
    private UserInfoEntity userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forum, container, false);
        // initViews must run first, because setupRefreshLayout attaches listeners to refreshLayout
        // and the responses started by initData touch refreshLayout and banner.
        initViews();
        setupRefreshLayout();
        initData();
        return rootView;
    }

    protected void initViews() {
        recyclerView = findViewOf(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = findViewOf(R.id.srl_refresh);
        banner = findViewOf(R.id.banner);
    }

    protected void initData() {
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        currentPage = 1;
        forumList = new ArrayList<>();
        handler = new ForumHandler(this);
        requestForumData(currentPage, System.currentTimeMillis());
        // When AdPolicy declines, no banner request is made and the banner view keeps the
        // visibility the layout gives it.
        if(AdPolicy.isBannerShown(context)) {
            requestBanners();
        }
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage eventMessage) throws Exception {
                switch (eventMessage.getType()) {
                    // If the saved user info is missing or fails to parse, the switch breaks
                    // without reloading the list. Otherwise the user is stored and control
                    // continues into the 1007 case.
                    case 1008:
                        String loginInfoStr = SpUtils.getString(context, "user_info");
                        if (TextUtils.isEmpty(loginInfoStr))
                            break;
                        UserInfoEntity userInfo = JsonUtils.fromJson(loginInfoStr, UserInfoEntity.class);
                        if (null == userInfo)
                            break;
                        ForumFragment.this.userInfo = userInfo;
                        // falls through to reload the list with the new user
                    case 1007:
                        // Both events restart from page 1, so the list is rebuilt rather than
                        // appended to.
                        currentPage = 1;
                        requestForumData(currentPage, System.currentTimeMillis());
                        break;
                }
            }
        });
    }

    protected void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                currentPage = 1;
                requestForumData(currentPage, System.currentTimeMillis());
                // The delayed finish caps the spinner at 3000 ms; the response handler also calls
                // finishRefresh as soon as the request ends.
                refreshLayout.finishRefresh(3000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                currentPage++;
                // Stays at the current time when no post has priority 0.
                long lastTime = System.currentTimeMillis();
                // The cursor is the creation time of the first post with priority 0, skipping
                // posts with other priorities at the top. For example, with [priority 1, priority
                // 0 created at 5000, priority 0 created at 4000], lastTime becomes 5000.
                for(ForumResult.ForumBean forum : forumList) {
                    if(null != forum && forum.getPriority() == 0) {
                        lastTime = forum.getCreate_time();
                        break;
                    }
                }
                requestForumData(currentPage, lastTime);
                // As with refresh, the delay only caps the spinner; the response handler ends it
                // earlier.
                refreshlayout.finishLoadMore(3000);
            }
        });
    }

    private void requestBanners() {
        ForumApi.getBanners(new ResultCallback<CommonResult<List<BannerResult>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(CommonResult<List<BannerResult>> result) {
                // The banner is shown only when the code is 0 and the list has at least one entry.
                // Any other reply, or an error, hides it.
                if(null != result && result.getCode() == 0) {
                    List<BannerResult> banners = result.getData();
                    if(null != banners && banners.size() > 0) {
                        banner.setVisibility(View.VISIBLE);
                        showBanners(banners);
                        return;
                    }
                }
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                banner.setVisibility(View.GONE);
            }
        });
    }

    private void requestForumData(int pageNum, long lastTime) {
        ForumApi.listForums(pageNum, 10, lastTime, "", new ResultCallback<CommonResult<ForumResult>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(CommonResult<ForumResult> forumResultCommonResult) {
                Log.i("liuqf", "requestForumData onNext:" + forumResultCommonResult.toString());
                if (null != forumResultCommonResult && forumResultCommonResult.getCode() == 0) {
                    if (null != forumResultCommonResult.getData()) {
                        // This pageNum comes from the response and shadows the parameter, so
                        // clearing depends on the page the server reports, not the one asked for.
                        int pageNum = forumResultCommonResult.getData().getPageNum();
                        if (null == forumList)
                            forumList = new ArrayList<>();
                        // Page 1 replaces everything, so a refresh does not duplicate posts
                        // already shown.
                        if (pageNum == 1)
                            forumList.clear();
                        if (null != forumResultCommonResult.getData().getList())
                            forumList.addAll(forumResultCommonResult.getData().getList());

                        // Load-more stays on only while pages remain: with pageNum 2 and pages 3
                        // it is enabled, and with pageNum 3 it turns off.
                        refreshLayout.setEnableLoadMore(pageNum < forumResultCommonResult.getData().getPages());
                        Log.i("liuqf", "forumResultCommonResult" + forumResultCommonResult.getData().toString());
                    }
                }
                // Sent even when the reply has an error code or no data, so the adapter is still
                // built or refreshed with the current list.
                handler.sendEmptyMessage(1000);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i("liuqf", "requestForumData onError:" + throwable.toString());
                // A failed page is asked for again by the next load-more.
                if (pageNum > 1 && currentPage == pageNum) {
                    // Here pageNum is the parameter of requestForumData. If a request for page 3
                    // fails, currentPage drops to 2 and the next load-more asks for 3 again. If a
                    // refresh has meanwhile reset currentPage to 1, the values differ and nothing
                    // changes.
                    currentPage--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void setupAdapter() {
        // User info is parsed from preferences only while the cached value is null; after that the
        // cache is used until an event replaces it.
        if(userInfo == null) {
            String userInfoStr = SpUtils.getString(context, "user_info");
            if(!TextUtils.isEmpty(userInfoStr)) {
                userInfo = JsonUtils.fromJson(userInfoStr, UserInfoEntity.class);
            }
        }
        // Without a user, the adapter receives an empty id.
        String userId = "";
        if(userInfo != null) {
            userId = userInfo.getUnionid();
        }
        // The adapter and its three listeners are created on the first call only; later calls just
        // pass the list and the current user id to updateForums.
        if(adapter == null) {
            adapter = new ForumAdapter(context, forumList, userId);
            adapter.setItemClickListener(new ForumAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Ignores a position past the end of forumList.
                    if (position >= forumList.size())
                        return;
                    Intent detailIntent = new Intent(context, PostDetailActivity.class);
                    detailIntent.putExtra("post_info", forumList.get(position));
                    startActivityWithAnimation(detailIntent);
                }
            });
            adapter.setImageClickListener(new ForumAdapter.ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    if (position < forumList.size() && !TextUtils.isEmpty(forumList.get(position).getImages())) {
                        String imageUrl = forumList.get(position).getImages();
                        // The post's images are one comma-separated string, and only the first URL
                        // is opened in the viewer. That URL is built with a fixed prefix and
                        // passed through RetrofitClient.redirect.
                        String[] urlArray = imageUrl.split(",");
                        if (null != urlArray && urlArray.length > 0) {
                            Intent intent = new Intent(context, ViewPictureActivity.class);
                            intent.putExtra("picture_name", RetrofitClient.redirect("http://images.example/" + urlArray[0]));
                            intent.putExtra("load_mode", 2);
                            startActivity(intent);
                            ((BaseActivity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.view_stay);
                        }
                    }
                }
            });
            adapter.setPraiseClickListener(new ForumAdapter.PraiseClickListener() {
                @Override
                public void onPraiseClick(int position) {
                    // The saved "is_login" flag is checked first. If it is set but no user object
                    // is cached, the click is silently ignored.
                    if (!SpUtils.getBoolean(context, "is_login", false)) {
                        showLoginDialog();
                        return;
                    }
                    if (userInfo == null) {
                        return;
                    }
                    if (position < forumList.size()) {
                        ForumResult.ForumBean forum = forumList.get(position);
                        if (null != forum) {
                            List<FormZan> zanList = forum.getZan_list();
                            // Sent to the server: 0 adds a like and 1 removes it.
                            int type = 0;
                            boolean alreadyPraised = false;
                            if (zanList != null) {
                                // Looks for the current user's like by union id. Removing inside
                                // the loop is followed at once by break, so the iteration does not
                                // continue over the changed list.
                                for (FormZan zan : zanList) {
                                    if (zan != null && zan.getUnion_id().equals(userInfo.getUnionid())) {
                                        zanList.remove(zan);
                                        alreadyPraised = true;
                                        type = 1;
                                        break;
                                    }
                                }
                            }
                            // With no existing like, a new one is built from the user's profile
                            // and appended.
                            if (!alreadyPraised) {
                                FormZan zan = new FormZan();
                                zan.setName(userInfo.getNickname());
                                zan.setUnion_id(userInfo.getUnionid());
                                zan.setHead_img(userInfo.getHeadimgurl());
                                zan.setForum_id(forum.getId());
                                zanList.add(zan);
                            }
                            // The list is redrawn before the server call, and the reply is only
                            // logged, so a failed request leaves the local change in place.
                            adapter.updateForums(forumList, userInfo.getUnionid());

                            ForumApi.changeForumZan(userInfo, forum.getId(), type, new ResultCallback<CommonResult<Object>>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onNext(CommonResult<Object> objectCommonResult) {
                                    Log.i("liuqf", "changeForumZanWithUrl onNext:" + objectCommonResult.toString());
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Log.i("liuqf", "changeForumZanWithUrl onError:" + throwable.toString());
                                }
                            });
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateForums(forumList, userId);
        }

    }

    private void requestWechatLogin() {
        // Asks WeChat for authorization with the user-info scope through wxApi, which initData
        // must already have created.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_for_jr";
        wxApi.sendReq(req);
    }

    private void showLoginDialog() {
        // The dialog is built once; its confirm button dismisses it and starts the WeChat request.
        if(praiseLoginDialog == null) {
            praiseLoginDialog = new CommonDialog(context, "登录提示",
                    "登录后方可点赞，马上进行登录吗？",
                    new String[]{"取消", "确定"},
                    new View.OnClickListener[]{
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    praiseLoginDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    praiseLoginDialog.dismiss();
                                    requestWechatLogin();
                                }
                            }
                    }, false);
        }
        praiseLoginDialog.show();
    }

    /**
     * Holds the fragment weakly, so pending messages do not keep it alive. A message arriving
     * after the fragment is collected is dropped. What 1000 is the only value handled, and it runs
     * setupAdapter.
     */
    private static class ForumHandler extends Handler {
        private final WeakReference<ForumFragment> fragmentRef;

        public ForumHandler(ForumFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ForumFragment fragment = fragmentRef.get();
            if(null != fragment) {
                switch(msg.what) {
                    case 1000:
                        fragment.setupAdapter();
                        break;
                }
            }
        }
    }

    private void showBanners(List<BannerResult> banners) {
        BannerAdapter<BannerResult, BannerImageHolder> adapter = new BannerImageAdapter<BannerResult>(banners) {
            @Override
            public void onBindView(BannerImageHolder holder, BannerResult data, int position, int size) {
                // Each image is resized to screen width by 100 dp and center-cropped to fill that
                // box.
                Picasso.with(context)
                        .load(data.getImage())
                        .resize(AppUtils.getScreenWidth(context), AppUtils.dp2px(context, 100.0F))
                        .centerCrop()
                        .into(holder.imageView);
            }
        };
        adapter.setOnBannerListener(new OnBannerListener<BannerResult>() {
            @Override
            public void OnBannerClick(BannerResult data, int position) {
                Log.i("liuqf", "OnBannerClick" + data.toString());
                try {
                    // The deeplink is tried first. If starting it throws, for example because no
                    // app handles the URI, the zlink is opened instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getDeeplink()));
                    startActivity(intent);
                } catch (Exception e) {
                    // Opening the zlink is guarded on its own, so a missing app shows a toast
                    // instead of throwing out of the click handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getZlink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException notFound) {
                        CommonToast.getInstance().showToast(context, "第三方应用未安装");
                    }
                }

            }
        });
        // Ties the banner to the activity's lifecycle and adds a circle indicator.
        banner.setAdapter(adapter).addBannerLifecycleObserver(getActivity()).setIndicator(new CircleIndicator(context));
    }
}
