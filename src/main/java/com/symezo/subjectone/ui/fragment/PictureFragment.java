/*
 * Shows one picture in a zoomable PhotoView and closes the host ViewPictureActivity on any tap.
 * The arguments "picture_name" and "load_mode" choose the source: mode 0 loads "one/<name>.webp"
 * from assets, mode 1 a file path and mode 2 a URL through Picasso. Any other mode, or an empty
 * name, leaves the view blank. onCreateView reads the arguments and calls findViews before
 * bindPhotoTap and loadPicture, since both use photoView and the argument fields.
 */
package com.symezo.subjectone.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.util.AssetImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureFragment extends BaseFragment {

    protected View contentView;
    private PhotoView photoView;
    private String pictureName;
    private int loadMode;

    protected void bindPhotoTap() {
        // A tap on the photo and a tap beside it both go back, and only when the host is a
        // ViewPictureActivity.
        final var tapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (context instanceof ViewPictureActivity) {
                    ((ViewPictureActivity) context).onBackPressed();
                }
            }

            public void onOutsidePhotoTap() {
                if (context instanceof ViewPictureActivity) {
                    ((ViewPictureActivity) context).onBackPressed();
                }
            }
        };
        photoView.setOnPhotoTapListener(tapListener);
        // PhotoView 1.2.4 reports a tap that misses the photo as a view tap.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                tapListener.onOutsidePhotoTap();
            }
        });
    }

    protected void findViews() {
        photoView = contentView.findViewById(R.id.image_view_picture);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_view_picture, container, false);
        Bundle bundle = getArguments();
        pictureName = bundle.getString("picture_name");
        loadMode = bundle.getInt("load_mode", 0);
        findViews();
        bindPhotoTap();
        loadPicture();
        return contentView;
    }

    protected void loadPicture() {
        // An empty or missing name leaves the view blank.
        if (TextUtils.isEmpty(pictureName)) return;
        if (loadMode == 0) {
            // assets文件
            String assetPath = "one/" + pictureName + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(context, assetPath);
            // If the asset cannot be decoded, the view stays empty.
            if (null != bitmap) photoView.setImageBitmap(bitmap);
        } else {
            RequestCreator creator;
            if (loadMode == 1) {
                // 文件系统
                creator = Picasso.with(context).load(new File(pictureName));
            } else if (loadMode == 2) {
                // 网络图片
                creator = Picasso.with(context).load(pictureName);
            } else {
                // Modes other than 0, 1 and 2 load nothing.
                return;
            }
            creator.into(photoView);
        }
    }
}
