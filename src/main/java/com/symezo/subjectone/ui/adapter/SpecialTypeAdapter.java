/*
 * Lists SpecialType categories as rows, each showing a one-based index on a colored shape, the
 * category name and its item count. Colors cycle through a fixed five-entry palette by position,
 * and dividers alternate by row parity. Row taps go to the SpecialTypeClickListener with the bound
 * position.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.SpecialType;
import com.symezo.subjectone.util.AppUtils;

import java.util.List;

public class SpecialTypeAdapter extends RecyclerView.Adapter<SpecialTypeAdapter.SpecialTypeHolder> {
    private List<SpecialType> types;
    private SpecialTypeClickListener clickListener;
    /**
     * The palette is indexed by position modulo 5, so its length must stay at five to match that
     * modulus.
     */
    private int[] colors = new int[]{Color.parseColor("#87CEFA"),
            Color.parseColor("#7DE5CB"),Color.parseColor("#FF9999"),
            Color.parseColor("#DDA0DD"), Color.parseColor("#F4A460")};

    public interface SpecialTypeClickListener {
        public void onItemClick(int poisition);
    }

    public SpecialTypeAdapter(Context context, List<SpecialType>types) {
        this.types = types;
    }

    public class SpecialTypeHolder extends RecyclerView.ViewHolder {
        private TextView indexView;
        private TextView nameView;
        private TextView countView;
        private View dividerView;
        private View footerView;
        public SpecialTypeHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.tv_type_id);
            nameView = view.findViewById(R.id.tv_type_title_name);
            countView = view.findViewById(R.id.tv_type_number);
            dividerView = view.findViewById(R.id.v_divider);
            footerView = view.findViewById(R.id.ll_footer_view);
        }
    }

    @NonNull
    @Override
    public SpecialTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_item,
                parent, false);
        return new SpecialTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(SpecialTypeHolder holder, final int position) {
        // Guards the lookup below when the list is null or empty.
        if (types == null || types.size() == 0) {
            return;
        }
        SpecialType type = types.get(position);
        if (type != null) {
            holder.nameView.setText(type.getClassName());
            holder.indexView.setText(String.valueOf(position+1));
            // Position 6 uses colors[1], since 6 % 5 is 1.
            AppUtils.setShapeBackground(holder.indexView, 1, 0, 0, 0, colors[position % 5]);
            holder.countView.setText(String.valueOf(type.getItemNum()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time, not the one at click time.
                    clickListener.onItemClick(position);
                }
            });
        }
        // Even positions 0, 2 and 4 show the divider, and odd positions hide it with GONE. Both
        // branches set the visibility explicitly because a recycled holder keeps the previous
        // row's setting.
        if (position % 2 != 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return types != null ? types.size() : 0;
    }

    public void setOnItemClickListener(SpecialTypeClickListener listener) {
        clickListener = listener;
    }
}
