package com.symezo.subjectone.entity;

/**
 * A traffic-sign tab from json/traffic_sign.json: title and the page its WebView loads.
 */
public class TrafficSignType {

    private String className;
    private String url;

    public String getClassName() {
        return className;
    }

    public String getUrl() {
        return url;
    }
}
