/*
 * Binds image URLs to the pages of a youth Banner, loading each into an ImageView with Picasso.
 * Each image is resized to the screen width by 100 dp and centre-cropped. The context used for
 * inflating and loading is taken from the parent in onCreateHolder, and onBindView reuses it. The
 * protected constructor lets only subclasses and code in this package create the adapter.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.youth.banner.adapter.BannerAdapter;

/**
 * 轮播图片自定义Adapter
 */
public class CommonBannerImageAdapter extends BannerAdapter<String,
        CommonBannerImageAdapter.BannerImageViewHolder> {

    /**
     * Null until onCreateHolder first runs.
     */
    private Context context;

    protected CommonBannerImageAdapter() {
        super(null);
    }

    /**
     * 自定义ViewHolder类
     */
    class BannerImageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        ImageView imageView;

        /**
         * The inflated layout's root must itself be the ImageView, because onCreateHolder casts
         * the root to ImageView.
         */
        public BannerImageViewHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }
    }

    @Override
    public void onBindView(BannerImageViewHolder holder, String url, int position, int size) {
        // Picasso's centerCrop requires a resize target, so the fixed width and height come first.
        // The image then fills the full screen width and a 100 dp height.
        Picasso.with(context).load(url).resize(AppUtils.getScreenWidth(context), AppUtils.dp2px(context, 100.0F))
                .centerCrop().into(holder.imageView);
    }

    @NonNull
    @Override
    public BannerImageViewHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        // Pages are created before any is bound, so binding uses this context too.
        context = parent.getContext();
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_banner_image,
                parent, false);

        return new BannerImageViewHolder(imageView);
    }
}
