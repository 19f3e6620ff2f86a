package com.symezo.subjectone.ad;

/**
 * 开屏广告回调
 */
public interface SplashAdCallback {

    /**
     * 广告加载错误
     *
     * @param errorCode  错误码
     * @param msg        错误信息
     */
    void onError(int errorCode, String msg);

    /**
     * 广告点击
     */
    void onADClicked();

    /**
     * 广告消失
     */
    void onADDismissed();

    /**
     * 广告曝光
     */
    void onADExposure();

    /**
     * 广告加载完成
     */
    void onADLoaded(long expireTimestamp);

    /**
     * 广告呈现
     */
    void onADPresent();

    /**
     * 广告倒计时
     *
     * @param millisUntilFinished
     */
    void onADTick(long millisUntilFinished);

    void onAdTimeout();

    /**
     * 广告被关闭
     */
    void onAdClose();

    void onAdSkipped();

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 无广告
     */
    void onNoAd();
}
