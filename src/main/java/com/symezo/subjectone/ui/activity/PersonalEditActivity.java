/*
 * Lets the user view and change their avatar and nickname. initListener loads the user from the
 * intent extra or from the JSON cached under "user_info", finishing the activity if neither
 * exists, then shows the avatar and nickname. An avatar change runs from the picker dialog through
 * pickImage, takeSuccess and an OSS upload, then hops through HeadHandler to updateUserHead, which
 * saves the new URL on the server and caches it. A nickname change is edited in EditTextActivity
 * and comes back as an event of type 1011. headUrl, nickname and userInfo are the state these
 * steps share, reading and replacing it as each step completes.
 */
package com.symezo.subjectone.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.UserApi;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.PermissionUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.service.OssService;
import com.symezo.subjectone.ui.base.BasePhotoActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.pager.AuthorityDialog;
import com.symezo.subjectone.ui.widget.transform.CircleCornerForm;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.functions.Consumer;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

/**
 * describe:个人信息
 **/
public class PersonalEditActivity extends BasePhotoActivity implements View.OnClickListener {

    //    ui组件
    private ImageView avatarImage;
    private ConstraintLayout avatarLayout;
    private TextView nicknameText;
    private ConstraintLayout nicknameLayout;

    //    上下文
    private Context context;

    //    用户头像的url
    private String headUrl;
    /**
     * Set in initListener; it receives message 10000 after a successful upload, so that
     * updateUserHead runs on the handler's thread rather than inside the upload callback.
     */
    private Handler handler;
    /**
     * Built in initListener, which must have run before any avatar upload starts.
     */
    private OssService ossService;
    /**
     * Latest nickname; it is passed to EditTextActivity and replaced when an event of type 1011
     * arrives.
     */
    private String nickname;

    //    从来源获取的用户信息
    private UserInfoEntity userInfo;

    /**
     * Obtained from the base class in initListener and reconfigured by pickImage before each pick.
     */
    private TakePhoto takePhoto;

    /**
     * Held in a field so that its own button listeners can dismiss it; each permission prompt
     * replaces it with a new dialog.
     */
    private AuthorityDialog authorityDialog;

    @Override
    protected void initData() {
        // Only the layout is set here; views are bound later in initWidget.
        setContentView(R.layout.activity_personal_edit);
    }

    @Override
    protected void initListener() {
        // Kept so that inner listeners and callbacks can use this activity as a Context.
        context = this;
        handler = new HeadHandler(this);

//        获取从上一个界面传来的信息
        if (getIntent() != null)
            userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user_info");

//        用户信息为空的时候直接将缓存的用户信息取出
        if (userInfo == null) {
            // Fallback to the JSON that this screen re-caches after every successful nickname or
            // avatar update.
            String userInfoStr = SpUtils.getString(this, "user_info");
            userInfo = JsonUtils.fromJson(userInfoStr, UserInfoEntity.class);
        }

//        最终信息仍为空，直接退出activity
        if (userInfo == null) {
            // Returning here means nothing below dereferences a null userInfo.
            finishWithAnimation();
            return;
        }

//        创建oss服务
        ossService = createOssService();
        takePhoto = getTakePhoto();

//        显示用户头像
        headUrl = userInfo.getHeadimgurl();
        // A null or empty URL shows the default drawable directly, and a URL that fails to load
        // falls back to the same drawable through error().
        if (!TextUtils.isEmpty(headUrl))
            Picasso.with(this).load(headUrl).transform(new CircleCornerForm()).error(R.drawable.icon_member_head_default).into(avatarImage);
        else
            avatarImage.setImageResource(R.drawable.icon_member_head_default);

//        显示用户昵称
        nickname = userInfo.getNickname();
        nicknameText.setText(nickname);

//        订阅事件，获取用户更新的信息
        subscribeEvent(new Consumer<EventMessage>() {
            @Override
            public void accept(EventMessage event) throws Exception {
//                只处理昵称更新事件
                if (event.getType() == 1011) {
                    // The event data is cast straight to String, so a type 1011 event must carry a
                    // String.
                    nickname = (String) event.getData();
//                    提示更新成功
                    CommonToast.getInstance().showToast(context, "更新成功~");
//                    显示并缓存最新的用户昵称
                    nicknameText.setText(nickname);
                    userInfo.setNickname(nickname);
                    // Re-caching the whole entity keeps the fallback read in initListener in step
                    // with what is shown.
                    SpUtils.putString(context, "user_info", JsonUtils.toJson(userInfo));
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Relies on initWidget having bound these layouts first.
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        // Binds the views that initView and initListener dereference, so it has to run before
        // both.
        avatarLayout = findViewById(R.id.cl_avatar_layout);
        avatarImage = findViewById(R.id.iv_avatar_image);
        nicknameLayout = findViewById(R.id.cl_nickname_layout);
        nicknameText = findViewById(R.id.tv_nickname_text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//            点击了用户头像
            case R.id.cl_avatar_layout:
                showAvatarDialog();
                break;
//                点击了用户昵称
            case R.id.cl_nickname_layout:
                // EditTextActivity gets the current name and union id; the edited name comes back
                // as an event of type 1011, not as an activity result.
                Intent intent = new Intent(context, EditTextActivity.class);
                intent.putExtra("user_name", nickname);
                intent.putExtra("union_id", userInfo.getUnionid());
                startActivityWithAnimation(intent);
                break;
        }
    }

    /**
     * describe:配置图片压缩工具
     **/
    private void configCompress(TakePhoto takePhoto) {
        // Luban compression target: at most 100 * 1024 = 102400 bytes and 500 by 500 pixels.
        int maxSize = 100 * 1024;
        int width = 500;
        int height = 500;
        boolean showProgressBar = true;
        boolean enableRawFile = true;
        CompressConfig config;
        config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(height)
                .setMaxWidth(width)
                .setMaxSize(maxSize)
                .create());

        config.enableReserveRaw(enableRawFile);
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    /**
     * describe:配置TakePhoto参数
     **/
    private void configTakePhotoOptions(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);//使用自带相册
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * describe:配置图片裁切工具
     **/
    private CropOptions buildCropOptions(boolean withOwnCrop) {
        // These values only set the aspect ratio, so the crop is square (1:1), not 100 pixels
        // wide.
        int width = 100;
        int height = 100;

        CropOptions.Builder builder = new CropOptions.Builder();

        builder.setAspectX(width).setAspectY(height);
        // The camera path passes false and the gallery path passes true; see pickImage.
        builder.setWithOwnCrop(withOwnCrop);
        return builder.create();
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.i("jdoe", "takeSuccess");
        super.takeSuccess(result);
        // TakePhoto reports the picked, cropped and compressed images here.
        onImagesPicked(result.getImages());
    }

    private void onImagesPicked(ArrayList<TImage> tImages) {
        // Only the first image's compressed path is uploaded; pickImage always requests a single
        // image.
        if (tImages != null) {
            for (TImage image : tImages) {
                Log.i("jdoe", "TImage:" + image.getCompressPath());
                // Camera shots are announced to the media scanner by their original path so that
                // they appear in the device gallery.
                if (image.getFromType() == TImage.FromType.CAMERA) {
                    Uri uri = Uri.fromFile(new File(image.getOriginalPath()));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }

//            上传所选择的图片
            uploadHeadImage(tImages.get(0).getCompressPath());
        }
    }

    /**
     * Failure and cancel only log and defer to the base class, so the shown avatar and headUrl
     * stay as they were.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        Log.i("jdoe", "takeFail:" + msg);
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        Log.i("jdoe", "takeCancel");
        super.takeCancel();
    }

    /**
     * describe:创建oss服务
     **/
    private OssService createOssService() {
        OSSAuthCredentialsProvider credentialProvider;
        // The credentials provider fetches its tokens from the auth server address after it is
        // passed through RetrofitClient.redirect.
        credentialProvider = new OSSAuthCredentialsProvider(RetrofitClient.redirect("https://203.0.113.10:7080/"));

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The same redirected image host is used again in uploadHeadImage to build the public URL,
        // so the two addresses must stay matched.
        OSSClient client = new OSSClient(getApplicationContext(), RetrofitClient.redirect("http://img.app.example"), credentialProvider, conf);
        OSSLog.enableLog();
        return new OssService(client, "your-bucket-name");
    }

    /**
     * describe:展示选取用户头像窗口
     **/
    private void showAvatarDialog() {
        // A new dialog is built on every tap, and each of its buttons dismisses it before doing
        // its own work.
        Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);

        View dialogView = View.inflate(this, R.layout.dialog_pick_avatar, null);

        bottomDialog.setContentView(dialogView);

        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
        // Full width and content height, pinned to the bottom of the screen as a bottom sheet.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        bottomDialog.show();

//        查看原图
        View viewOriginalButton = bottomDialog.findViewById(R.id.tv_look_overlord);
        viewOriginalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // With no current URL there is nothing to view, so the tap only closes the sheet.
                if (!TextUtils.isEmpty(headUrl)) {
                    Intent viewPicture = new Intent(context, ViewPictureActivity.class);
                    viewPicture.putExtra("picture_name", headUrl);
                    viewPicture.putExtra("load_mode", 2);
                    startActivity(viewPicture);
                    overridePendingTransition(R.anim.picture_in, R.anim.picture_stay);
                }
            }
        });

//        拍摄照片
        View takePhotoButton = bottomDialog.findViewById(R.id.tv_take_photo);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // When the helper asks for an explanation, the AuthorityDialog's second listener
                // continues to the camera pick and its first only closes it; otherwise the pick
                // starts at once.
                if (PermissionUtils.shouldShowAuthorityDialog(PersonalEditActivity.this, 3)) {
                    authorityDialog = new AuthorityDialog(context, 2, new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authorityDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authorityDialog.dismiss();
                            pickImage(1, true);
                        }
                    }});
                    authorityDialog.show();
                } else
                    pickImage(1, true);
            }
        });

//        打开相册
        View openGallery = bottomDialog.findViewById(R.id.tv_open_gallery);
        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // Same flow as the camera button, with its own permission and dialog arguments,
                // but continuing to a gallery pick.
                if (PermissionUtils.shouldShowAuthorityDialog(PersonalEditActivity.this, 5)) {
                    authorityDialog = new AuthorityDialog(context, 3, new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authorityDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authorityDialog.dismiss();
                            pickImage(1, false);
                        }
                    }});
                    authorityDialog.show();
                } else
                    pickImage(1, false);
            }
        });

//        取消选取
        View cancel = bottomDialog.findViewById(R.id.tv_pick_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * describe:更新用户头像
     **/
    private void updateUserHead() {
        // Runs after a successful upload, with headUrl already holding the new URL; the server
        // stores it against the user's union id.
        UserApi.updateUserHead(headUrl, userInfo.getUnionid(), new ResultCallback<CommonResult<Object>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(CommonResult<Object> result) {
                // Both outcomes close the progress dialog that uploadHeadImage opened.
                dismissProgressDialog();
                // Code 0 is the only success; a null result is handled as a failure.
                if (result != null && result.getCode() == 0) {
                    Log.i("jdoe", "requestUpdateUserHead:" + result.toString());
//                显示及缓存最新信息
                    Picasso.with(context).load(headUrl).transform(new CircleCornerForm()).error(R.drawable.icon_member_head_default).into(avatarImage);

                    // Event 1010 carries the new URL to other subscribers.
                    EventBus.getInstance().post(EventMessage.create(1010, headUrl));

                    userInfo.setHeadimgurl(headUrl);
                    SpUtils.putString(context, "user_info", JsonUtils.toJson(userInfo));
                } else {
                    // The new picture was not stored, so the saved one stays.
                    headUrl = userInfo.getHeadimgurl();
                    CommonToast.getInstance().showToast(context, "更新失败，请重试~");
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                // Same rollback as a non-zero code, so that viewing the original opens the picture
                // that is actually stored.
                headUrl = userInfo.getHeadimgurl();
                CommonToast.getInstance().showToast(context, "更新失败，请重试~");
            }
        });
    }

    private void pickImage(int maxNum, boolean enableCamera) {
        // A fresh file per call, for example Pictures/temp2/12345.jpg when the clock reads 12345
        // ms; the camera writes its shot to this Uri.
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/temp2/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        // The parent folder is created first, because createNewFile throws IOException when it is
        // missing.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        try {
//            如果文件存在，先删除
            if (file.exists())
                file.delete();
//            创建文件
            file.createNewFile();
        } catch (IOException e) {
            // The IOException is only logged, and the pick still proceeds with the Uri.
            e.printStackTrace();
        }
        Uri fileUri = Uri.fromFile(file);
        // Compression and options are applied on every pick, before the TakePhoto call that uses
        // them.
        configCompress(takePhoto);
        // Camera capture crops with buildCropOptions(false); a gallery pick uses
        // buildCropOptions(true) and takes at most maxNum images.
        configTakePhotoOptions(takePhoto);

//        通过takePhoto裁剪图片（加入配置）
        if (enableCamera)
            takePhoto.onPickFromCaptureWithCrop(fileUri, buildCropOptions(false));
        else
            takePhoto.onPickMultipleWithCrop(maxNum, buildCropOptions(true));
    }

    /**
     * describe:上传头像
     **/
    private void uploadHeadImage(String filePath) {
//        生成更新随机的头像名称
        String imageName = "h_" + userInfo.getUnionid() + "_" + System.currentTimeMillis() + ".jpg";
        // The object key embeds the union id and the current time, for example union id abc at
        // 12345 ms gives h_abc_12345.jpg, so each upload gets a new key.
        final long uploadStart = System.currentTimeMillis();
//        显示更新中
        showProgressDialog("更新中...");
        // The progress dialog shown above is closed either in onFailure or, after a successful
        // upload, in updateUserHead.
        ossService.uploadImage(imageName, filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                Log.d("jdoe", "getUploadFilePath" + request.getUploadFilePath());
                Log.d("jdoe", "getObjectKey" + request.getObjectKey());
                Log.d("jdoe", "getServerCallbackReturnBody" + result.getServerCallbackReturnBody());

                // The public URL is the redirected image host plus the object key; it lives only
                // in headUrl until the server accepts it.
                headUrl = RetrofitClient.redirect("http://img.app.example/" + request.getObjectKey());
                Log.d("jdoe", "mHeadUrl" + headUrl);
                // Cost is logged in seconds: 2500 ms elapsed logs 2.5.
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - uploadStart) / 1000f);

                // Hands off to HeadHandler instead of calling updateUserHead here, so the UI work
                // runs on the thread that created the handler.
                handler.sendEmptyMessage(10000);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String info = "";
                // When both exceptions are present, the service exception's text replaces the
                // client exception's; when neither is present, info stays empty.
                if (clientException != null) {
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }

                // headUrl is left untouched here, because it only changes on a successful upload.
                dismissProgressDialog();

                CommonToast.getInstance().showToast(PersonalEditActivity.this, info);
            }
        });
    }

    /**
     * describe:单独的静态Handler
     **/
    private static class HeadHandler extends Handler {

        /**
         * The weak reference lets a finished activity be collected while messages are still
         * pending; handleMessage then drops the message.
         */
        private final WeakReference<PersonalEditActivity> activityRef;

        public HeadHandler(PersonalEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PersonalEditActivity activity = activityRef.get();
            if (activity != null)
                switch (msg.what) {
                    // 10000 is the only handled message; any other value is ignored.
                    case 10000:
                        activity.updateUserHead();
                        break;
                }
        }
    }
}
