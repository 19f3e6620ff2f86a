/*
 * Shows an asset image in a zoomable PhotoView inside a full-width container that is two-thirds of
 * the screen tall. onCreate inflates the layout, sizes the container in setView, attaches the
 * dismiss handlers and then loads the picture. A tap on the container, on the picture, or beside
 * it within the PhotoView closes the dialog, and so does a tap outside the dialog.
 */
package com.symezo.subjectone.ui.widget.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssetImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description 展示图片Dialog
 **/
public class ComputerImageDialog extends AlertDialog {

    private PhotoView mIvPicture;
    private LinearLayout mLyDialog;
    private String mImage;
    private Context mContext;

    public ComputerImageDialog(Context context, String image) {
        super(context, R.style.Dialog);
        this.mImage = image;
        this.mContext = context;
    }

    private void setListener() {
        mLyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both tap callbacks dismiss, so a tap on the image or on the empty PhotoView area around
        // it closes the dialog.
        mIvPicture.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismiss();
            }

            public void onOutsidePhotoTap() {
                dismiss();
            }
        });
    }

    private void setView() {
        mIvPicture = findViewById(R.id.iv_picture);
        mLyDialog = findViewById(R.id.ly_dialog);
        int height = AppUtils.getScreenHeight(mContext);
        ViewGroup.LayoutParams layoutParams = mLyDialog.getLayoutParams();
        // This is integer math; for example, a 2400-pixel-tall screen gives 2400 * 2 / 3 = 1600.
        layoutParams.height = height * 2 / 3;
        layoutParams.width = AppUtils.getScreenWidth(mContext);
        mLyDialog.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_computer_image);
        setView();
        setListener();
        setData();
    }

    protected void setData() {
        // The name becomes an asset path under one/ with a .webp suffix. On an empty name or a
        // null bitmap the PhotoView is left without a picture.
        if (!TextUtils.isEmpty(mImage)) {
            String imgUrl = "one/" + mImage + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(mContext, imgUrl);
            if (bitmap != null) {
                mIvPicture.setImageBitmap(bitmap);
            }
        }
    }
}
