/*
 * Builds the city list from the bundled JSON and shows it through CityPickAdapter, with a blank
 * City at index 0 as the current-city row. The side letter bar and the sticky letter headers are
 * wired to the same RecyclerView. Each change in the search bar re-filters the master list,
 * swapping the adapter's data between the slotted full list and a slot-free list of matches. Every
 * pick, from a row or from the top row, goes through pickCity. pickCity saves the name, posts
 * event 1003 and closes the screen, first opening the home screen when the first-run extra is set.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.City;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.adapter.CityPickAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.sidebar.SideIndexBar;
import com.symezo.subjectone.ui.widget.sidebar.StickyHeadersDecoration;
import com.symezo.subjectone.ui.widget.titlebar.CitySearchTitleBar;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择: lists the cities of json/city.json under sticky letter headers, filters them by name or
 * pinyin, saves the picked one as "city_name" and posts it as event 1003. With "is_to_main" (first
 * run) it goes on to the home screen.
 */
public class CityPickActivity extends BaseActivity {

    private CitySearchTitleBar searchBar;
    private RecyclerView cityList;
    private SideIndexBar indexBar;
    private CityPickAdapter adapter;
    /** Every city, in file order (sorted by pinyin). */
    private List<City> cities;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_city_pick);
    }

    @Override
    protected void initWidget() {
        searchBar = findViewById(R.id.city_search_title_bar);
        cityList = findViewById(R.id.rv_city_pick);
        indexBar = findViewById(R.id.side_index_bar);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // A missing or unreadable file leaves fromJson returning null; the empty list keeps the
        // loops and the filter below working.
        cities = JsonUtils.fromJson(AssetImageLoader.readAssetText(this, "json/city.json"),
                new TypeToken<ArrayList<City>>() {
                });
        if (cities == null) {
            cities = new ArrayList<>();
        }

        adapter = new CityPickAdapter(context, withTopSlot(), true);
        // The saved name is null before any pick, so equals never matches and no row starts
        // selected; with no break, a repeated name leaves the last match selected.
        String cityName = SpUtils.getString(context, "city_name");
        for (City city : cities) {
            if (city.getAreaName().equals(cityName)) {
                adapter.updateSelectedCity(city);
            }
        }
        cityList.setLayoutManager(new LinearLayoutManager(this));
        cityList.setAdapter(adapter);
        cityList.addItemDecoration(new StickyHeadersDecoration(adapter));
        // The bar looks up the list's adapter only when touched, so it scrolls this list as long
        // as that adapter is an IndexAdapter; otherwise touches do nothing.
        indexBar.setRecyclerView(cityList);

        adapter.setOnCityItemClickListener(new CityPickAdapter.OnCityItemClickListener() {
            @Override
            public void onCityItemClick(int position, City city) {
                pickCity(city);
            }
        });
        adapter.setOnLocationClickListener(new CityPickAdapter.OnLocationClickListener() {
            @Override
            public void onLocationClick(View view) {
                // The top row picks the current city again; its reset button forgets it.
                if (view.getId() == R.id.resetText) {
                    adapter.updateSelectedCity(null);
                } else if (adapter.getSelectedCity() != null) {
                    pickCity(adapter.getSelectedCity());
                }
            }
        });
        searchBar.setSearchChangeListener(new CitySearchTitleBar.OnSearchChangeListener() {
            @Override
            public void onSearchChange(String word) {
                // Trimming makes a blank query count as empty, which restores the full list.
                filterCities(word.trim());
            }
        });
    }

    /** All cities behind the slot that the adapter shows as the current-city row. */
    private List<City> withTopSlot() {
        // Index 0 is a blank City that the adapter uses as the current-city row; the true flag
        // passed along with this list goes with that slot.
        List<City> list = new ArrayList<>();
        list.add(new City());
        list.addAll(cities);
        return list;
    }

    /** Keeps the cities whose name contains the word or whose pinyin starts with it. */
    private void filterCities(String word) {
        if (TextUtils.isEmpty(word)) {
            adapter.updateCities(withTopSlot(), true);
            return;
        }
        // Matches carry no top slot, hence the false flag below; for example "bei" keeps a city
        // whose pinyin begins with "bei", and a Chinese word keeps every name containing it.
        List<City> found = new ArrayList<>();
        for (City city : cities) {
            if (city.getAreaName().contains(word) || city.getPinyin().startsWith(word.toLowerCase())) {
                found.add(city);
            }
        }
        adapter.updateCities(found, false);
    }

    private void pickCity(City city) {
        SpUtils.putString(context, "city_name", city.getAreaName());
        EventBus.getInstance().post(EventMessage.create(1003, city.getAreaName()));
        // The name is saved and broadcast before anything else; the screen finishes in both cases,
        // so on first run the home screen takes its place.
        if (getIntent().getBooleanExtra("is_to_main", false)) {
            startActivityWithAnimation(new Intent(context, MainAllActivity.class));
        }
        finishWithAnimation();
    }
}
