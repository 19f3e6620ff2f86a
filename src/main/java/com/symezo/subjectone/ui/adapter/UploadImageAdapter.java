/*
 * Displays picked images in a list together with an add entry, using two layouts chosen by
 * getItemViewType. The adapter keeps its own copy of the TImage list, filled by the constructor
 * and replaced by setImages. Each image loads from its compressed file path through Picasso. Row
 * taps and delete taps go to separate listeners, with the position read at click time.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TImage;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ImageViewHolder> {

    private Context context;
    private List<TImage> images;
    private ItemClickListener itemClickListener;
    private DeleteClickListener deleteClickListener;
    public interface ItemClickListener {
        public void onItemClick(int position);
    }
    public interface DeleteClickListener {
        public void onDelete(int position);
    }
    /**
     * Copies the caller's entries into a new ArrayList owned by the adapter, so later changes to
     * the caller's list are not seen until setImages is called.
     */
    public UploadImageAdapter(Context context, List<TImage> images) {
        this.context = context;
        if (this.images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images.clear();
        }
        this.images.addAll(images);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 inflates the add layout; any other type inflates the image layout.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload_add_layout,
                    parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload_image_layout, parent,
                    false);
        }

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        // deleteView is null when the inflated layout has no view with that id, so the delete
        // listener is attached only where the view exists.
        if (holder.deleteView != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder != null) {
                        deleteClickListener.onDelete(holder.getAdapterPosition());
                    }
                }
            });
        }

        TImage image = images.get(position);
        // Entries without a compressed path load nothing into the image view.
        if(image != null && !TextUtils.isEmpty(image.getCompressPath())) {
            // A resize with width 0 scales to the target height while keeping the aspect ratio,
            // and onlyScaleDown leaves images already smaller than that height at their own size.
            Picasso.with(context)
                    .load(new File(image.getCompressPath()))
                    .resize(0, AppUtils.dp2px(context, 220.0F))
                    .onlyScaleDown()
                    .into(holder.imageView);
        }
    }

    public void setDeleteClickListener (DeleteClickListener listener) {
        this.deleteClickListener = listener;
    }
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Clears and refills the adapter's own list rather than adopting the argument, then rebinds
     * all rows.
     */
    public void setImages(List<TImage> images) {
        if (this.images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images.clear();
        }
        this.images.addAll(images);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    // The last entry without a compressed path uses view type 1
    @Override
    public int getItemViewType(int position) {
        // With three entries whose last one has an empty path, position 2 gets type 1, while an
        // empty-path entry anywhere else still gets type 0.
        if (TextUtils.isEmpty(images.get(position).getCompressPath())
                && position == images.size() - 1) {
            return 1;
        }
        return 0;
    }
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteView;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.element_pic);
            deleteView = itemView.findViewById(R.id.image_delete_view);
        }
    }
}
