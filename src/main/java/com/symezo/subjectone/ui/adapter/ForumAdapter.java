/*
 * Lists forum posts in a RecyclerView and forwards taps to listeners set by the host. The
 * constructor and updateForums copy the given posts into the adapter's own list, and
 * onBindViewHolder fills each row from it: author, round avatar, time, text, first picture, city,
 * like and comment counts and an experience badge. unionId, replaced by updateForums, decides
 * whether the like icon shows the current user's own like. Click handlers report
 * holder.getAdapterPosition(), so positions follow the list at tap time.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.dto.FormZan;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.ui.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ForumViewHolder> {

    private Context context;
    private List<ForumResult.ForumBean> forums;
    /**
     * Id compared with each like's union id; when empty, no like is marked as the current user's.
     */
    private String unionId;
    private ItemClickListener itemClickListener;  //item的点击事件
    private ItemLongClickListener itemLongClickListener;  //item的长按事件
    private PraiseClickListener praiseClickListener; //点赞的点击事件
    private ImageClickListener imageClickListener;  //满屏查看图片
    public interface ImageClickListener{
        void onImageClick(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
    public void setPraiseClickListener(PraiseClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }
    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface PraiseClickListener {
        void onPraiseClick(int position);
    }

    /**
     * The field is always null here, so a new list is made and filled with a copy; later changes
     * to the caller's list show only through updateForums. A null list throws.
     */
    public ForumAdapter(Context context, List<ForumResult.ForumBean> forums, String unionId) {
        this.context = context;
        this.unionId = unionId;
        if (this.forums == null) {
            this.forums = new ArrayList<>();
        } else {
            this.forums.clear();
        }
        this.forums.addAll(forums);
    }

    class ForumViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText; //发布者的名字
        private TextView timeText;  //发布的时间
        private TextView contentText; //帖子的内容
        private ImageView contentImage; //帖子的图片信息 一张图片
        private ImageView avatarImage; //用户的头像
        private TextView cityText; //用户的城市
        private TextView zanCountText; //点赞数
        private ImageView zanIcon; //点赞
        private TextView commentCountText; //评论数
        private ImageView expIcon; //经验v标识


        public ForumViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_text);
            avatarImage = itemView.findViewById(R.id.name_avatar_image);
            timeText = itemView.findViewById(R.id.time_text);
            contentText = itemView.findViewById(R.id.content_text);
            contentImage = itemView.findViewById(R.id.content_image);
            cityText = itemView.findViewById(R.id.city_text);
            zanCountText = itemView.findViewById(R.id.zan_count_text);
            zanIcon = itemView.findViewById(R.id.zan_icon);
            commentCountText = itemView.findViewById(R.id.comment_count_text);
            expIcon = itemView.findViewById(R.id.exp_icon);
        }
    }

    @Override
    public ForumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_forum_item, parent, false);
        return new ForumViewHolder(view);
    }

    /**
     * The item, praise and image listeners are called without a null check, so they must be set
     * before rows are tapped; only the long-click listener may stay unset.
     */
    @Override
    public void onBindViewHolder(final ForumViewHolder holder, int position) {
        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder != null && itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed after the listener runs.
                return false;
            }
        });
        ForumResult.ForumBean forumBean = forums.get(position);
        if (forumBean != null) {
            //点赞数
            if (forumBean.getZan_list() != null && forumBean.getZan_list().size() > 0) {
                // The count is the number of entries in zan_list, e.g. three likes show "3"; with
                // no likes the word 赞 shows instead.
                holder.zanCountText.setText(forumBean.getZan_list().size() + "");

                //判断当前用户是否点赞过
                boolean hasZan = false;
                // Linear scan that stops at the first like whose union id matches; with no unionId
                // the row always shows as not liked.
                if (!TextUtils.isEmpty(unionId)) {
                    for (FormZan formZan : forumBean.getZan_list()) {
                        if (formZan.getUnion_id().equals(unionId)) {
                            hasZan = true;
                            break;
                        }
                    }
                }
                Log.i("appdev", "hasZan:" + hasZan);
                if (hasZan) {
                    holder.zanIcon.setImageResource(R.drawable.zan_sel_icon);
                    holder.zanCountText.setTextColor(ContextCompat.getColor(context, R.color.color_blue_56ACF5));
                } else {
                    holder.zanIcon.setImageResource(R.drawable.zan_icon);
                    holder.zanCountText.setTextColor(ContextCompat.getColor(context, R.color.color_a0a6e0));
                }
            } else {
                holder.zanCountText.setText("赞");
                holder.zanIcon.setImageResource(R.drawable.zan_icon);
                holder.zanCountText.setTextColor(ContextCompat.getColor(context, R.color.color_a0a6e0));
            }
            // Zero or fewer comments show the word 评论 instead of a number.
            if (forumBean.getComment_num() > 0) {
                holder.commentCountText.setText(forumBean.getComment_num() + "");
            } else {
                holder.commentCountText.setText("评论");
            }
            // The count and the icon both report a like tap through the same listener.
            holder.zanCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder != null) {
                        praiseClickListener.onPraiseClick(holder.getAdapterPosition());
                    }
                }
            });
            holder.zanIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder != null) {
                        praiseClickListener.onPraiseClick(holder.getAdapterPosition());
                    }
                }
            });
            holder.nameText.setText(forumBean.getName());
            // Avatars are cropped round by CircleTransform and fall back to default_icon when
            // loading fails.
            if (!TextUtils.isEmpty(forumBean.getHead_img())) {
                Picasso.with(context).load(forumBean.getHead_img()).transform(new CircleTransform()).error(R.drawable.default_icon).into(holder.avatarImage);
            } else {
                // A recycled row shows the default head, not the one it was bound to before.
                Picasso.with(context).cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.default_icon);
            }
            holder.timeText.setText(DateUtils.formatTime(forumBean.getCreate_time()));
            holder.contentText.setText(forumBean.getContent());
            // Stays empty unless the comma-separated images field has an entry; e.g. "a.jpg,b.jpg"
            // shows only a.jpg.
            String firstImage = "";
            Log.i("appdev","image1:" + forumBean.getImages());
            // A post without images has no picture to open.
            holder.contentImage.setOnClickListener(null);
            //是否有图片
            if (!TextUtils.isEmpty(forumBean.getImages())) {
                // Splitting a non-empty string gives at least one element, so index 0 exists.
                String imageArray[] = forumBean.getImages().split(",");
                if (imageArray != null && imageArray.length > 0) {
                    firstImage = imageArray[0];
                    holder.contentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder != null) {
                                imageClickListener.onImageClick(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }
            Log.i("appdev","image1:" + firstImage);

            // The URL is the fixed host plus the first name, passed through
            // RetrofitClient.redirect; resize(0, 220dp) fixes the height and keeps the aspect
            // ratio, and onlyScaleDown leaves smaller pictures unenlarged.
            Picasso.with(context).load(RetrofitClient.redirect("http://img.example/"+firstImage)).resize(0, AppUtils.dp2px(context, 220.0F)).onlyScaleDown().into(holder.contentImage);
            // A missing city shows 未知.
            holder.cityText.setText("发自 " + (TextUtils.isEmpty(forumBean.getCity()) ? "未知" : forumBean.getCity()));
            int exp = forumBean.getExperience();
            // Any positive experience shows the badge; zero or less hides it.
            if (exp > 0) {
                holder.expIcon.setVisibility(View.VISIBLE);
            } else {
                holder.expIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return forums == null ? 0 : forums.size();
    }

    /**
     * Replaces the list's contents rather than the list object, then redraws all rows; the new
     * unionId applies to every row's like state.
     */
    public void updateForums(List<ForumResult.ForumBean> forums, String unionId) {
        this.unionId = unionId;
        if (this.forums == null) {
            this.forums = new ArrayList<>();
        } else {
            this.forums.clear();
        }
        this.forums.addAll(forums);
        notifyDataSetChanged();
    }
}
