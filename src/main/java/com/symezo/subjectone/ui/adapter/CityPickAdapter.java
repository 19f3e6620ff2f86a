/*
 * Backs a city picker with sticky letter headers and a side index. With topShow, row 0 uses the
 * location header layout (view type 11): it shows the selected city's area name and routes the
 * location and reset taps to OnLocationClickListener with the tapped view. Every other row (type
 * 10) shows a city name and reports taps with the position and the City. Header ids and labels
 * come from the first character of each city's pinyin, and getItem exposes the cities as Indexable
 * for the index bar. The adapter keeps its own list, which updateCities refills;
 * updateSelectedCity redraws only row 0, and only while topShow is on.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.City;
import com.symezo.subjectone.ui.widget.sidebar.IndexAdapter;
import com.symezo.subjectone.ui.widget.sidebar.Indexable;
import com.symezo.subjectone.ui.widget.sidebar.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择adapter
 */
public class CityPickAdapter extends RecyclerView.Adapter<CityPickAdapter.CityViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {

    private Context context;

    /**
     * When true, row 0 is drawn as the location header. That row still counts toward getItemCount,
     * and its list element still supplies the header id for row 0.
     */
    private boolean topShow;

    /**
     * The adapter's own ArrayList, filled by copying the elements passed in. Later changes to the
     * caller's list do not reach the adapter unless updateCities is called.
     */
    private List<City> cities;

    private OnCityItemClickListener itemClickListener;

    private OnLocationClickListener locationClickListener;

    /**
     * Stays null until updateSelectedCity runs with topShow on. While it is null, binding row 0
     * leaves the location text as it already is.
     */
    private City selectedCity;

    public CityPickAdapter(Context context, List<City> cities, boolean topShow) {
        this.context = context;
        this.topShow = topShow;
        // The field is always null during construction, so this creates the list. The argument
        // must be non-null, since ArrayList.addAll throws NullPointerException on null.
        if (this.cities == null)
            this.cities = new ArrayList<>();
        else
            this.cities.clear();
        this.cities.addAll(cities);
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    @Override
    public void onBindViewHolder(@NonNull final CityViewHolder holder, final int position) {
        // Type 11 only occurs at position 0 and only while topShow is set; see getItemViewType.
        int type = getItemViewType(position);

        if (type == 11) {
            if (selectedCity != null) {
                // An area name that is null or empty shows the no_location string instead of a
                // blank.
                if (TextUtils.isEmpty(selectedCity.getAreaName()))
                    holder.locationText.setText(context.getString(R.string.no_location));
                else
                    holder.locationText.setText(selectedCity.getAreaName());
            }

            holder.locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationClickListener != null)
                        locationClickListener.onLocationClick(holder.locationText);
                }
            });

            // Reset rewrites the location text to no_selected_location only when a listener is
            // registered. It then passes resetText, so the same callback can tell reset from
            // location by which view it gets.
            holder.resetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locationClickListener != null) {
                        holder.locationText.setText(context.getString(R.string.no_selected_location));
                        locationClickListener.onLocationClick(holder.resetText);
                    }
                }
            });
        } else {
            // In the city branch the position indexes cities directly. A null entry shows empty
            // text and gets no click handler.
            City city = cities.get(position);
            holder.itemText.setText(city == null ? "" : city.getAreaName());

            // The row listener is attached only if a listener and a city exist at bind time, and a
            // recycled row drops the one of its earlier city. The inner check repeats the listener
            // test at click time.
            holder.itemView.setOnClickListener(null);
            if (itemClickListener != null && city != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            Log.i("jdoe","citycode:"+city.getAreaId());
                            // Hands over the City captured at bind time along with its bound
                            // position.
                            itemClickListener.onCityItemClick(position, city);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 11 inflates the location header, and every other type inflates the city row.
        // CityViewHolder looks up all three ids, and findViewById returns null for ids that are
        // not in the inflated layout, so each bind branch touches only the views of its own type.
        if (viewType == 11) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_header_location, parent, false);
            return new CityViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_city_pick, parent, false);
        return new CityViewHolder(itemView);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getHeaderId(int position) {
        // 这里要利用city来判断
        return cities.get(position).getPinyin().charAt(0);
    }

    @Override
    public Indexable getItem(int position) {
        // Each City is returned as an Indexable, which the side index uses to find positions.
        return cities.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Uses the parent's context. The anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The label is the upper-cased first pinyin character, so "beijing" shows "B". The cast
     * requires item_city_header's root view to be a TextView.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(cities.get(position)
                .getPinyin().toUpperCase().charAt(0)));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 11 marks the location header and 10 marks a city row.
        return (position == 0) && topShow ? 11 : 10;
    }

    public void setOnLocationClickListener(OnLocationClickListener listener) {
        this.locationClickListener = listener;
    }

    /**
     * Replaces the contents of the list and the topShow flag together, then redraws every row. The
     * full refresh is needed because row 0 may switch between header and city type.
     */
    public void updateCities(List<City> cities, boolean topShow) {
        if(this.cities == null) {
            this.cities = new ArrayList<>();
        } else {
            this.cities.clear();
        }

        this.cities.addAll(cities);
        this.topShow = topShow;

        notifyDataSetChanged();
    }

    @Override
    public boolean isTopShow() {
        return topShow;
    }

    /**
     * With topShow off the city is not stored at all, so getSelectedCity keeps returning the
     * previous value.
     */
    public void updateSelectedCity(City city) {
        if(topShow) {
            this.selectedCity = city;
            // Only the header row is rebound to show the new name.
            notifyItemChanged(0);
        }
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        private TextView itemText;

        private TextView locationText;

        private TextView resetText;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.text);
            locationText = itemView.findViewById(R.id.locationText);
            resetText = itemView.findViewById(R.id.resetText);
        }
    }

    public interface OnCityItemClickListener {
        void onCityItemClick(int position, City city);
    }

    public interface OnLocationClickListener {
        void onLocationClick(View view);
    }
}
