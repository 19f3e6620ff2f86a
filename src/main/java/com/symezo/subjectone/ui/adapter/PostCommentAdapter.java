/*
 * Lists a post's comments in a RecyclerView, each with name, round avatar, time and text. The
 * constructor and updateComments copy the given comments into the adapter's own list;
 * onBindViewHolder fills rows from it and, for replies, puts the replied-to name in front as a
 * link-coloured span. Row taps go to the click listener with the adapter position at tap time.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.dto.CommentResult;
import com.symezo.subjectone.util.DateUtils;
import com.symezo.subjectone.util.StringUtils;
import com.symezo.subjectone.ui.widget.privacy.CommonClickableSpan;
import com.symezo.subjectone.ui.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.CommentViewHolder> {

    private Context context;
    private List<CommentResult> comments;
    private CommentItemClickListener itemClickListener;  //item的点击事件

    public interface CommentItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(CommentItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The field is always null here, so a fresh list receives a copy; later changes to the
     * caller's list show only through updateComments. A null list throws.
     */
    public PostCommentAdapter(Context context, List<CommentResult> comments) {
        this.context = context;
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        } else {
            this.comments.clear();
        }
        this.comments.addAll(comments);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText; //用户的名字
        private ImageView avatarImage; //用户的头像
        private TextView timeText; //评论的时间
        private TextView contentText; //评论的内容


        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.name_avatar_image);
            nameText = itemView.findViewById(R.id.name_text);
            timeText = itemView.findViewById(R.id.time_text);
            contentText = itemView.findViewById(R.id.content_text);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * The click listener is called without a null check, so it must be set before a row is tapped.
     */
    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {

        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });


        //填充数据
        CommentResult comment = comments.get(position);
        if (comment != null) {
            holder.nameText.setText(comment.getName());
            if (!TextUtils.isEmpty(comment.getHead_img())) {
                // Avatars are cropped round by CircleTransform and fall back to default_icon when
                // loading fails.
                Picasso.with(context).load(comment.getHead_img()).transform(new CircleTransform()).error(R.drawable.default_icon).into(holder.avatarImage);
            } else {
                // A recycled row shows the default head, not the one it was bound to before.
                Picasso.with(context).cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.default_icon);
            }
            holder.timeText.setText(DateUtils.formatTime(comment.getCreate_time()));
            String displayText = comment.getContent();
            // A reply reads 回复 + name + ： + content, e.g. reply name "abc" and content "ok" give
            // "回复abc：ok", where a found index of 2 makes the span cover characters 2 to 5.
            if (!TextUtils.isEmpty(comment.getReply_name())) {
                displayText = "回复" + comment.getReply_name() + "：" + displayText;
                int index = StringUtils.indexOf(displayText, comment.getReply_name());
                SpannableString spannableString = new SpannableString(displayText);
                // The span is added only when StringUtils.indexOf finds the name; otherwise the
                // prefixed text shows without a link.
                if (index >= 0 && !TextUtils.isEmpty(comment.getReply_name())) {
                    spannableString.setSpan(new CommonClickableSpan(context, R.color.link_color, false, null), index, index + comment.getReply_name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contentText.setText(spannableString);
            } else {
                holder.contentText.setText(displayText);
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Replaces the contents of the adapter's list with a copy of the new comments and redraws
     * every row; a null list throws.
     */
    public void updateComments(List<CommentResult> comments) {
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        } else {
            this.comments.clear();
        }
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }
}
