/*
 * Shows a coupon image inside a zoomable photo view. onCreateView inflates the layout and reads
 * the image name from the arguments, then finds the views, binds listeners and loads the bitmap in
 * that order. A tap beside the photo closes the screen by calling onBackPressed on a
 * ViewPictureActivity host. The confirm button, taps on the photo and long presses do nothing.
 */
package com.symezo.subjectone.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.util.AssetImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CouponFragment extends BaseFragment {
    private Button confirmButton;
    private String imageName;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    // Own root view, separate from the one held by BaseFragment
    protected View rootView;

    /**
     * Example: image_name "a.png" loads path coupon/a.png through AssetImageLoader; an empty or
     * null name, or a null bitmap, leaves the image view unchanged.
     */
    protected void loadCouponImage() {
        if (!TextUtils.isEmpty(this.imageName)) {
            String path = "coupon/" + this.imageName;
            Bitmap bitmap = AssetImageLoader.loadBitmap(this.context, path);
            if (bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            }
        }
    }

    protected void bindListeners() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Held in a local variable so the view-tap listener below can reuse its closing behaviour.
        final var tapListener = new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
            }

            public void onOutsidePhotoTap() {
                // The screen closes only when the host is a ViewPictureActivity; other hosts
                // ignore the tap.
                if (CouponFragment.this.context instanceof ViewPictureActivity) {
                    ((ViewPictureActivity) CouponFragment.this.context).onBackPressed();
                }
            }
        };
        this.photoViewAttacher.setOnPhotoTapListener(tapListener);
        // PhotoView 1.2.4 reports a tap that misses the photo as a view tap.
        this.photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                tapListener.onOutsidePhotoTap();
            }
        });
        // Returning true consumes the long press so nothing further handles it.
        this.photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Must run before bindListeners, which uses photoViewAttacher and confirmButton.
     */
    protected void initViews() {
        this.imageView = rootView.findViewById(R.id.iv_coupon);
        this.photoViewAttacher = new PhotoViewAttacher(this.imageView);
        this.confirmButton = rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_coupon, viewGroup, false);
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle, otherwise getString here throws a
        // NullPointerException.
        this.imageName = arguments.getString("image_name");
        // The copy text is read but not used
        arguments.getString("copy_str");
        // initViews must also come before loadCouponImage, which writes into imageView.
        initViews();
        bindListeners();
        loadCouponImage();
        return this.rootView;
    }
}
