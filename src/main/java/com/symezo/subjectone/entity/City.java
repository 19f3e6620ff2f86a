package com.symezo.subjectone.entity;

import com.symezo.subjectone.ui.widget.sidebar.Indexable;

/**
 * A city from json/city.json, indexed by the first letter of its pinyin.
 */
public class City implements Indexable {

    private String areaId;
    private String areaName;
    private String pinyin;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public String getIndex() {
        return pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
    }
}
