/*
 * Lets a logged-in user write a topic and attach up to MAX_IMAGES compressed images, shown in a
 * three-column grid that ends in an add tile. Publishing checks the text, then uploadImage walks
 * pickedImages by index; each OSS success posts the next step to the main thread and records the
 * object key in imageKeys. After the last image, addForum sends the text, the saved city and the
 * comma-joined keys; code 0 posts event 1007 and closes the screen. The handler, the OSS client
 * and the adapter are built only after the stored user parses, and the grid is always rebuilt from
 * pickedImages.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.api.request.ForumApi;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.service.OssService;
import com.symezo.subjectone.ui.adapter.UploadImageAdapter;
import com.symezo.subjectone.ui.base.BasePhotoActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

/**
 * Publishes a forum topic: text plus up to nine picked images. The images are uploaded to OSS one
 * after another, then the post is sent with their keys and the forum lists reload (event 1007).
 */
public class PostForumActivity extends BasePhotoActivity {

    /**
     * Nine images fill three full rows of the grid, and the add tile disappears once the limit is
     * reached.
     */
    private static final int MAX_IMAGES = 9;

    private CommonTitleBar titleBar;
    private EditText contentEdit;
    private RecyclerView imageList;

    private UploadImageAdapter adapter;
    /**
     * Images the user kept, in upload order; the grid shows these plus at most one add tile.
     */
    private final List<TImage> pickedImages = new ArrayList<>();
    /**
     * Object keys of the images uploaded in the current publish, in the same order as
     * pickedImages.
     */
    private final List<String> imageKeys = new ArrayList<>();
    private UserInfoEntity userInfo;
    private OssService ossService;
    /**
     * Moves the OSS callbacks, which arrive on a worker thread, onto the main thread, so the
     * lists, the dialog and the toasts are touched only there.
     */
    private Handler handler;
    private String content;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_post_forum);
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.post_forum_title_bar);
        contentEdit = findViewById(R.id.et_post_content);
        imageList = findViewById(R.id.rv_post_images);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    @Override
    protected void initListener() {
        // Only a logged-in user reaches this screen (MainAllActivity), so the stored user is the author.
        userInfo = JsonUtils.fromJson(SpUtils.getString(this, "user_info"), UserInfoEntity.class);
        // Returning here leaves handler, ossService and adapter unset, so nothing below may run
        // without a parsed user.
        if (userInfo == null) {
            finishWithAnimation();
            return;
        }
        handler = new Handler(Looper.getMainLooper());
        ossService = createOssService();
        adapter = new UploadImageAdapter(this, new ArrayList<TImage>());
        adapter.setItemClickListener(new UploadImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The add tile sits right after the picked images.
                if (position == pickedImages.size()) {
                    // With 4 images picked this asks for 5 more; at 9 there is no add tile, so the
                    // picker cannot be asked for more than the limit from here.
                    pickImages(MAX_IMAGES - pickedImages.size());
                }
            }
        });
        adapter.setDeleteClickListener(new UploadImageAdapter.DeleteClickListener() {
            @Override
            public void onDelete(int position) {
                // The bounds check ignores deletes on the add tile or on a stale position.
                if (position >= 0 && position < pickedImages.size()) {
                    pickedImages.remove(position);
                    showImages();
                }
            }
        });
        imageList.setAdapter(adapter);
        showImages();
    }

    /** Shows the picked images, followed by the add tile (no compressed path) while under the limit. */
    private void showImages() {
        // Copies the list so the add tile never enters pickedImages; with 9 picked no tile is
        // appended.
        List<TImage> shown = new ArrayList<>(pickedImages);
        if (shown.size() < MAX_IMAGES) {
            shown.add(new TImage(null, null, TImage.FromType.OTHER));
        }
        adapter.setImages(shown);
    }

    private void pickImages(int maxNum) {
        TakePhoto takePhoto = getTakePhoto();
        // Luban compression caps images at 1080×1920 and 300 * 1024 = 307200 bytes; only the
        // compressed path is uploaded, and enableReserveRaw keeps the original file.
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxWidth(1080)
                .setMaxHeight(1920)
                .setMaxSize(300 * 1024)
                .create());
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
        takePhoto.onPickMultipleWithCrop(maxNum, new CropOptions.Builder().setWithOwnCrop(true).create());
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Images returned without a compressed file are dropped, and the limit is checked again in
        // case the picker returned more than asked.
        for (TImage image : result.getImages()) {
            if (pickedImages.size() < MAX_IMAGES && !TextUtils.isEmpty(image.getCompressPath())) {
                pickedImages.add(image);
            }
        }
        showImages();
    }

    /** Same OSS client as PersonalEditActivity; the URLs follow the "api.server" setting. */
    private OssService createOssService() {
        OSSAuthCredentialsProvider credentialProvider =
                new OSSAuthCredentialsProvider(RetrofitClient.redirect("https://203.0.113.10:7080/"));
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 = 15000 ms for both the connect and the socket timeout; a failed request is
        // retried up to 2 times, and at most 5 requests run at once.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSSClient client = new OSSClient(getApplicationContext(),
                RetrofitClient.redirect("http://img.app.example"), credentialProvider, conf);
        return new OssService(client, "your-bucket-name");
    }

    private void publish() {
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CommonToast.getInstance().showToast(this, "请输入话题内容");
            return;
        }
        // Clearing canceled lets this chain run even after an earlier cancel; the keys from a
        // failed attempt are dropped because each attempt uploads every image again.
        canceled = false;
        imageKeys.clear();
        showProgressDialog("发布中...");
        uploadImage(0);
    }

    /** Uploads picked image {@code index}, then the next one; after the last the post is sent. */
    private void uploadImage(final int index) {
        // Once canceled is set, the chain stops and neither further uploads nor addForum run.
        if (canceled) {
            return;
        }
        // With no images this is reached at index 0, so the post goes out with an empty key
        // string.
        if (index >= pickedImages.size()) {
            addForum();
            return;
        }
        // Index 2 gives f_<unionid>_<millis>_2.jpg; the time and the index keep the keys of one
        // user apart.
        String imageName = "f_" + userInfo.getUnionid() + "_" + System.currentTimeMillis() + "_" + index + ".jpg";
        ossService.uploadImage(imageName, pickedImages.get(index).getCompressPath(),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only one upload runs at a time, so appending here keeps
                                // imageKeys in the order of pickedImages.
                                imageKeys.add(request.getObjectKey());
                                uploadImage(index + 1);
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure ends the chain without posting; the keys gathered so
                                // far are cleared by the next publish.
                                dismissProgressDialog();
                                CommonToast.getInstance().showToast(PostForumActivity.this, "图片上传失败，请重试");
                            }
                        });
                    }
                });
    }

    private void addForum() {
        String city = SpUtils.getString(this, "city_name");
        // Keys are joined with commas, so two uploads give "k1,k2"; the city is whatever the city
        // picker last saved.
        ForumApi.addForum(userInfo, city, content, TextUtils.join(",", imageKeys),
                new ResultCallback<CommonResult<Object>>() {
                    @Override
                    public void onNext(CommonResult<Object> result) {
                        dismissProgressDialog();
                        // Only code 0 counts as success; a null result or any other code keeps the
                        // screen open with its text and images for another try.
                        if (result != null && result.getCode() == 0) {
                            EventBus.getInstance().post(EventMessage.create(1007));
                            CommonToast.getInstance().showToast(PostForumActivity.this, "发布成功");
                            finishWithAnimation();
                        } else {
                            CommonToast.getInstance().showToast(PostForumActivity.this, "发布失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        CommonToast.getInstance().showToast(PostForumActivity.this, "发布失败，请重试");
                    }
                });
    }
}
