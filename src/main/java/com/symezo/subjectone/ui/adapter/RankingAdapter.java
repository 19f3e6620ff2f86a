/*
 * Renders a leaderboard where each row shows a rank marker, avatar, name, score, duration and an
 * experience badge taken from a RankingResult. The first three positions show a medal image
 * instead of a number, and the remaining rows show a one-based rank. Avatars load asynchronously
 * through Picasso with a circular transform. Avatar taps are forwarded to the
 * RankingClickListener. updateRankings replaces the contents and triggers a full rebind.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.dto.RankingResult;
import com.symezo.subjectone.ui.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {
    private List<RankingResult> rankings;
    private Context context;
    private RankingClickListener clickListener;
    public interface RankingClickListener {
        public void onItemClick(int position);
    }
    public RankingAdapter(Context context, List<RankingResult> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ranking_layout, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RankingViewHolder holder, int position) {
        // Positions 0, 1 and 2 get the gold, silver and copper medal images and remove the number
        // text with GONE.
        if (position == 0) {
            holder.medalView.setImageResource(R.drawable.ic_gold);
            holder.medalView.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
        } else if (position ==1) {
            holder.medalView.setImageResource(R.drawable.ic_silver);
            holder.medalView.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
        } else if (position==2) {
            holder.medalView.setImageResource(R.drawable.ic_copper);
            holder.medalView.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
        } else {
            // For position 3 the text is "4"; the medal is set INVISIBLE, which keeps its layout
            // space, unlike the GONE used for the number above.
            holder.rankText.setText("" + (position+1));
            holder.medalView.setVisibility(View.INVISIBLE);
            holder.rankText.setVisibility(View.VISIBLE);
        }

        RankingResult result = rankings.get(position);
        // When the entry is null, only the rank cell is set for this row.
        if (result != null) {
            // If the image fails to load, the default head drawable is shown instead.
            Picasso.with(context)
                    .load(result.getUser().getHead_img())
                    .transform(new CircleTransform())
                    .error(R.drawable.default_head_img)
                    .into(holder.avatarView);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder != null) {
                        // The position is read at click time through getAdapterPosition, so it
                        // stays current if rows shifted after binding.
                        clickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            holder.nameView.setText(result.getUser().getName());
            holder.scoreView.setText(result.getScore() + "分");
            int durationValue = result.getDuration();
            // Integer division splits the seconds into whole minutes and a remainder: 125 seconds
            // gives 2 minutes and 5 seconds.
            int minuteValue = durationValue / 60;
            holder.durationView.setText(minuteValue + "分" + (durationValue - minuteValue *
                            60) + "秒");
            int experienceValue = result.getUser().getExperience();
            // The badge shows only for a positive experience value; zero or a negative value hides
            // it with GONE.
            if(experienceValue > 0) {
                holder.expBadgeView.setVisibility(View.VISIBLE);
            } else {
                holder.expBadgeView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(RankingClickListener listener) {
        clickListener = listener;
    }
    @Override
    public int getItemCount() {
        if(rankings == null) {
            return 0;
        }
        return rankings.size();
    }

    /**
     * Reuses the existing list instance when there is one and clears it before copying the new
     * data in, then rebinds every row with notifyDataSetChanged.
     */
    public void updateRankings(List<RankingResult> data) {
        if (rankings == null) {
            rankings = new ArrayList<>();
        } else {
            rankings.clear();
        }
        rankings.addAll(data);
        notifyDataSetChanged();
    }
    class RankingViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText,nameView, scoreView,durationView;
        private ImageView medalView, avatarView,expBadgeView;

        public RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.rank_number_text_view);
            medalView = itemView.findViewById(R.id.rank_medal_view);
            avatarView = itemView.findViewById(R.id.avatar_view);
            nameView =itemView.findViewById(R.id.name_text_view);
            scoreView = itemView.findViewById(R.id.score_text_view);
            durationView = itemView.findViewById(R.id.duration_view);
            expBadgeView = itemView.findViewById(R.id.experience_badget_view);
        }
    }
}
