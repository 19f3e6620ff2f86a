package com.symezo.subjectone.dto;

/** A forum banner: image, app deeplink and fallback link. */
public class BannerResult {
    private String image;
    private String deeplink;
    private String zlink;

    public String getImage() {
        return image;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getZlink() {
        return zlink;
    }
}
