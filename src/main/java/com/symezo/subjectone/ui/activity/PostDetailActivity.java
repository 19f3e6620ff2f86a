/*
 * Shows one forum post passed in through the intent, loads its comments, and lets a logged-in user
 * comment on the post or reply to a comment, while two fixed accounts can edit the post. Setup
 * fills the header, like summary and admin fields from the post, then fetches comments. Each
 * successful fetch refills the shared comments list and posts a message to WeakHandler, which
 * builds or updates the adapter on the handler's thread. Commenting and replying share one
 * reusable bottom dialog, and a successful submit reloads the whole list. Users not marked as
 * logged in get a login dialog that sends a WeChat auth request.
 */
package com.symezo.subjectone.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ForumApi;
import com.symezo.subjectone.dto.CommentResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.FormZan;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.adapter.PostCommentAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.transform.CircleTransform;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen lifecycle is split across the BaseActivity hooks; initListener reads views such as
 * adminPanel, so it relies on initWidget having already assigned them.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code sent by loadComments and checked by WeakHandler; no other message code is
     * handled.
     */
    private static final int COMMENT_REQUEST_SUCCESS = 1000;

    private ImageView avatarView;
    private TextView nameText;
    private TextView createTimeText;
    private TextView contentText;
    private ImageView pictureView;
    private TextView cityText;
    private TextView likeCountText;
    private TextView likerNamesText;
    private Group likeGroup;
    private RecyclerView commentList;
    private LinearLayout commentLayout;
    private LinearLayout adminPanel;
    private ImageView experienceIcon;
    private Button submitButton;
    private EditText contentEdit;
    private EditText imagesEdit;
    private EditText priorityEdit;
    private EditText stateInput;

    /**
     * Single list instance that is handed to the adapter when it is created; later fetches clear
     * and refill this same object rather than replacing it.
     */
    private List<CommentResult> comments;
    private PostCommentAdapter commentAdapter;
    /**
     * Post passed in as the "post_info" serializable extra; it stays the source for the id used by
     * comment loading, submitting and admin updates.
     */
    private ForumResult.ForumBean post;

    /**
     * Cached current user, parsed lazily from the "user_info" preference string; it stays null
     * until a long press, a comment submit or event 1008 loads it.
     */
    private UserInfoEntity userInfo;
    /**
     * Created on first use and reused for every comment and reply.
     */
    private Dialog replyDialog;
    private CommonDialog loginDialog;
    private IWXAPI wxApi;
    private Handler handler;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_post_detail);
    }

    @Override
    protected void initListener() {
        adminPanel.setVisibility(View.GONE);
        // A missing intent or missing "post_info" extra leaves post null, and the screen then
        // closes itself before any view is filled.
        if (null != getIntent()) {
            post = (ForumResult.ForumBean) getIntent().getSerializableExtra("post_info");
        }
        if (null == post) {
            finishWithAnimation();
            return;
        }
        // The API object is only used by loginWechat to send the auth request.
        wxApi = WXAPIFactory.createWXAPI(DriverExamOneApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        // Must be created before loadComments, because the fetch callback posts its result through
        // this handler.
        handler = new WeakHandler(this);
        comments = new ArrayList<>();
        nameText.setText(post.getName());
        if (!TextUtils.isEmpty(post.getHead_img())) {
            Picasso.with(context).load(post.getHead_img())
                    .transform(new CircleTransform()).error(R.drawable.ic_default_photos).into(avatarView);
        }
        createTimeText.setText(DateUtils.formatTime(post.getCreate_time()));
        contentText.setText(post.getContent());
        // Only the first entry of the comma-separated images value is shown; for "a.jpg,b.jpg" the
        // fixed host prefix plus "a.jpg" is passed through RetrofitClient.redirect. An empty value
        // loads the bare prefix.
        Picasso.with(context).load(RetrofitClient.redirect("http://img.forum.example/" + (TextUtils.isEmpty(post.getImages()) ? "" : post.getImages().split(",")[0]))).into(pictureView);
        cityText.setText(new StringBuilder()
                .append("发自 ")
                .append(TextUtils.isEmpty(post.getCity()) ? "未知" : post.getCity())
                .toString());
        // A positive experience value shows the icon; zero or negative hides it.
        if (post.getExperience() > 0) {
            experienceIcon.setVisibility(View.VISIBLE);
        } else {
            experienceIcon.setVisibility(View.GONE);
        }
        if (null != post.getZan_list() && post.getZan_list().size() > 0) {
            likeGroup.setVisibility(View.VISIBLE);
            likeCountText.setText(post.getZan_list().size() + "人赞了此话题");
            StringBuilder builder = new StringBuilder();
            // Joins non-empty liker names with a full-width comma placed only when the entry is
            // not the last index; names ["A", "", "B"] give "A，B" because the empty entry adds
            // neither name nor separator.
            for (int i = 0; i < post.getZan_list().size(); i++) {
                FormZan zan = post.getZan_list().get(i);
                if (!TextUtils.isEmpty(zan.getName())) {
                    builder.append(zan.getName());
                    if (i < post.getZan_list().size() - 1) {
                        builder.append("，");
                    }
                }
            }
            // The joined names are decorated with the liked icon through StringUtils.addImageSpan
            // before display.
            likerNamesText.setText(StringUtils.addImageSpan(context, builder.toString(), R.drawable.ic_post_list_liked));
        } else {
            likeGroup.setVisibility(View.GONE);
        }
        loadComments(post.getId());
        // On event type 1008 the cached user is re-read from preferences; an empty string or a
        // failed parse leaves the previous userInfo untouched.
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage event) throws Exception {
                switch (event.getType()) {
                    case 1008:
                        String userJson = SpUtils.getString(PostDetailActivity.this.context, "user_info");
                        if (TextUtils.isEmpty(userJson)) {
                            return;
                        }
                        UserInfoEntity entity = JsonUtils.fromJson(userJson, UserInfoEntity.class);
                        if (null == entity) {
                            return;
                        }
                        userInfo = entity;
                        break;
                }
            }
        });
        // Prefills the hidden admin fields with the post's current values so updatePost sends them
        // unchanged unless edited.
        contentEdit.setText(post.getContent());
        imagesEdit.setText(post.getImages());
        priorityEdit.setText("" + post.getPriority());
        stateInput.setText("" + post.getState());
    }

    @Override
    protected void initView() {
        // All four views route to onClick, which switches on the view id.
        commentLayout.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Long press on the avatar reveals the admin edit panel for whitelisted accounts
        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Falls back to preferences only when no user is cached yet, so a stale cached
                // user is not re-read here.
                String userJson;
                String unionid = "";
                if (null == userInfo) {
                    userJson = SpUtils.getString(PostDetailActivity.this.context, "user_info");
                    if (!TextUtils.isEmpty(userJson)) {
                        userInfo = JsonUtils.fromJson(userJson, UserInfoEntity.class);
                    }
                }
                if (null != userInfo) {
                    unionid = userInfo.getUnionid();
                }
                // Compares the stored unionid against two fixed ids; with no user the empty string
                // matches neither. The panel is only ever shown here and nothing on this screen
                // hides it again.
                if("obG-15usdeR_wOTq5oGCRl5uZkqo".equals(unionid) || "obG-15nnFxHanhhM4mnll3HD30s8".equals(unionid)){
                    adminPanel.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the long press, so the avatar's normal click does not
                // also open the picture viewer.
                return true;
            }
        });
    }

    @Override
    protected void initWidget() {
        nameText = findViewById(R.id.tv_name);
        avatarView = findViewById(R.id.iv_avatar);
        createTimeText = findViewById(R.id.tv_create_time);
        contentText = findViewById(R.id.tv_content);
        pictureView = findViewById(R.id.iv_picture);
        cityText = findViewById(R.id.tv_city);
        likeCountText = findViewById(R.id.tv_like_msg);
        likerNamesText = findViewById(R.id.tv_like_names);
        likeGroup = findViewById(R.id.group_like);
        commentLayout = findViewById(R.id.ll_comment);
        commentList = findViewById(R.id.rv_comments);
        // Nested scrolling is off so the list scrolls with its parent layout instead of on its
        // own.
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setHasFixedSize(true);
        commentList.setNestedScrollingEnabled(false);

        contentEdit = findViewById(R.id.et_content);
        imagesEdit = findViewById(R.id.et_images);
        priorityEdit = findViewById(R.id.et_priority);
        stateInput = findViewById(R.id.et_state);
        submitButton = findViewById(R.id.btn_submit);
        adminPanel = findViewById(R.id.admin_panel);
        experienceIcon = findViewById(R.id.iv_experience_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                updatePost();
                break;
            case R.id.ll_comment:
                // Commenting requires the "is_login" preference flag; without it the login dialog
                // is shown instead of the reply dialog.
                if (!SpUtils.getBoolean(this, "is_login", false)) {
                    showLoginDialog();
                    return;
                }
                // Null target means a top-level comment on the post rather than a reply.
                showReplyDialog(null);
                break;
            case R.id.iv_avatar: {
                Intent intent = new Intent(context, ViewPictureActivity.class);
                intent.putExtra("picture_name", post.getHead_img());
                // Both picture branches open the viewer with load_mode 2; the avatar passes the
                // head image as stored, without the host prefix.
                intent.putExtra("load_mode", 2);
                context.startActivity(intent);
                ((BaseActivity) context).overridePendingTransition(R.anim.picture_in, R.anim.picture_stay);
                break;
            }
            case R.id.iv_picture: {
                if (TextUtils.isEmpty(post.getImages())) {
                    return;
                }
                // Splits the same comma-separated images value used for the preview, so the viewer
                // opens the same first picture that is displayed.
                String[] imgs = post.getImages().split(",");
                if (null == imgs || imgs.length <= 0) {
                    return;
                }
                Intent intent = new Intent(context, ViewPictureActivity.class);
                intent.putExtra("picture_name", RetrofitClient.redirect("http://img.forum.example/" + imgs[0]));
                intent.putExtra("load_mode", 2);
                startActivity(intent);
                ((BaseActivity) context).overridePendingTransition(R.anim.picture_in, R.anim.picture_stay);
                break;
            }
        }
    }

    /**
     * Builds a comment from the cached user and the post id; when commentResult is non-null the
     * new entry also records the replied-to comment's id, name and unionid.
     */
    private void submitComment(final CommentResult commentResult, String content) {
        if (null == userInfo) {
            String userJson = SpUtils.getString(this, "user_info");
            if (!TextUtils.isEmpty(userJson)) {
                userInfo = JsonUtils.fromJson(userJson, UserInfoEntity.class);
            }
        }
        // userInfo is dereferenced unguarded below, so callers reach this only after the
        // "is_login" check in onClick or the item click listener.
        CommentResult comment = new CommentResult();
        comment.setName(userInfo.getNickname());
        comment.setHead_img(userInfo.getHeadimgurl());
        comment.setUnion_id(userInfo.getUnionid());
        comment.setContent(content);
        comment.setForum_id(post.getId());
        if (null != commentResult) {
            comment.setReply_id(commentResult.getId());
            comment.setReply_name(commentResult.getName());
            comment.setReply_union_id(commentResult.getUnion_id());
        }

        ForumApi.addComment(comment, new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onNext(CommonResult<Object> result) {
                if (null != result && result.getCode() == 0) {
                    CommonToast.getInstance().showToast(PostDetailActivity.this, "发布成功");
                    // On success the full list is fetched again instead of inserting the new
                    // comment locally, so ordering and ids come from the server.
                    loadComments(post.getId());
                } else {
                    CommonToast.getInstance().showToast(PostDetailActivity.this, "发布失败，请重试");
                }
                // The dialog is dismissed whether the server accepted the comment or not, so a
                // failed text is not kept for retry.
                replyDialog.dismiss();
            }

            @Override
            public void onError(Throwable t) {
                CommonToast.getInstance().showToast(PostDetailActivity.this, "发布失败，请重试");
                replyDialog.dismiss();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Only sends the authorization request with the user-info scope and a fixed state string;
     * nothing in this method waits for or reads a reply.
     */
    private void loginWechat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_for_jr";
        wxApi.sendReq(req);
    }

    /**
     * Fetches comments for the post id; only a non-null result with code 0 and non-null data
     * replaces the list, so errors and empty responses keep whatever is already shown.
     */
    private void loadComments(int id) {
        ForumApi.listComments(id, new ResultCallback<CommonResult<List<CommentResult>>>() {
            @Override
            public void onNext(CommonResult<List<CommentResult>> result) {
                if (null != result && result.getCode() == 0 && null != result.getData()) {
                    if (comments == null) {
                        comments = new ArrayList<>();
                    } else {
                        comments.clear();
                    }
                    comments.addAll(result.getData());
                    // The UI update goes through the handler rather than touching the adapter
                    // directly from this callback.
                    handler.sendEmptyMessage(COMMENT_REQUEST_SUCCESS);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Null commentResult shows the hint "评论"; a target comment named Li shows "回复Li：". The input
     * is cleared on every show.
     */
    private void showReplyDialog(final CommentResult commentResult) {
        // The window is configured only once, when the dialog is first built; later calls reuse it
        // as is.
        if (null == replyDialog) {
            replyDialog = new Dialog(this, R.style.HintDialog_FullWidth);
            View dialogLayout = View.inflate(this, R.layout.dialog_comment_input, null);
            replyDialog.setContentView(dialogLayout);
            Window window = replyDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        final EditText input = replyDialog.findViewById(R.id.et_comment_input);
        input.setHint(null == commentResult
                ? "评论"
                : "回复" + commentResult.getName() + "：");
        input.setText("");
        replyDialog.show();
        TextView sendReplyButton = replyDialog.findViewById(R.id.tv_submit);
        // Setting the listener on every show replaces the previous one, so the send button always
        // submits against the commentResult of the latest call.
        sendReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; whitespace-only text is still submitted.
                if (null == input.getEditableText()
                        || TextUtils.isEmpty(input.getEditableText().toString())) {
                    CommonToast.getInstance().showToast(PostDetailActivity.this, "您还未输入评论内容哦~");
                    return;
                }
                submitComment(commentResult, input.getEditableText().toString());
            }
        });
        // Keyboard focus is requested 300 ms later, after show has been called, through the same
        // handler used for comment results.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(input);
            }
        }, 300);
    }

    private void showSoftKeyboard(EditText input) {
        // Focus must be granted and taken before showSoftInput, which has no effect on an
        // unfocused view.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                DriverExamOneApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(input, 0);
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a finished screen alive;
     * if the activity is already gone the message is dropped.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<PostDetailActivity> mActivity;

        public WeakHandler(PostDetailActivity activity) {
            mActivity = new WeakReference<PostDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PostDetailActivity activity = mActivity.get();
            if (null != activity) {
                if (msg.what == COMMENT_REQUEST_SUCCESS) {
                    activity.refreshCommentList();
                }
            }
        }
    }

    /**
     * Built once and reused; cancel only dismisses, while confirm dismisses and then starts the
     * WeChat login request.
     */
    private void showLoginDialog() {
        if (null == loginDialog) {
            loginDialog = new CommonDialog(context, "登录提示", "登录后方可回复，马上进行登录吗？", new String[]{"取消", "确定"},
                    new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginDialog.dismiss();
                            loginWechat();
                        }
                    }}, false);
        }
        loginDialog.show();
    }

    /**
     * The first successful fetch creates the adapter over the shared comments list and attaches
     * the click listener; later fetches only pass the refilled list to updateComments.
     */
    private void refreshCommentList() {
        if (null == commentAdapter) {
            commentAdapter = new PostCommentAdapter(this, comments);
            commentList.setAdapter(commentAdapter);
            commentAdapter.setItemClickListener(new PostCommentAdapter.CommentItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Guards against a position beyond the current list size before reading the
                    // clicked comment.
                    if (position < comments.size()) {
                        if (!SpUtils.getBoolean(PostDetailActivity.this, "is_login", false)) {
                            showLoginDialog();
                            return;
                        }
                        showReplyDialog(comments.get(position));
                    }
                }
            });
        } else {
            commentAdapter.updateComments(comments);
        }
    }

    /**
     * Sends a new bean carrying only the post id and the four admin fields, not the loaded post
     * object; the displayed post views are not updated after a successful save.
     */
    private void updatePost() {
        ForumResult.ForumBean forumBean = new ForumResult.ForumBean();
        forumBean.setId(post.getId());
        forumBean.setContent(contentEdit.getEditableText().toString());
        forumBean.setImages(imagesEdit.getEditableText().toString());
        // Priority and state must be whole numbers; anything else is not sent.
        try {
            // For priority "3" and state "1" both parse; "3.5" or an empty field throws, shows the
            // failure toast and returns before any request is made.
            forumBean.setPriority(Integer.parseInt(priorityEdit.getEditableText().toString()));
            forumBean.setState(Integer.parseInt(stateInput.getEditableText().toString()));
        } catch (NumberFormatException e) {
            CommonToast.getInstance().showToast(PostDetailActivity.this, "更新失败");
            return;
        }
        ForumApi.updateForumAdmin(forumBean, new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onNext(CommonResult<Object> result) {
                // Only code 0 counts as success; a null result, a non-zero code and a network
                // error all show the same failure toast.
                if (null != result && result.getCode() == 0) {
                    CommonToast.getInstance().showToast(PostDetailActivity.this, "更新成功");
                } else {
                    CommonToast.getInstance().showToast(PostDetailActivity.this, "更新失败");
                }
            }

            @Override
            public void onError(Throwable t) {
                CommonToast.getInstance().showToast(PostDetailActivity.this, "更新失败");
            }

            @Override
            public void onStart() {

            }
        });
    }
}
