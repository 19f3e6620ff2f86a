/*
 * Runs the two WeChat OAuth steps as GET requests with full URLs through the shared ApiService,
 * each result delivered to a ResultCallback by ApiBase.execute.
 */
package com.symezo.subjectone.api.request;

import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.entity.TokenEntity;
import com.symezo.subjectone.entity.UserInfoEntity;

/** WeChat OAuth login. */
public class LoginApi extends ApiBase {
    /**
     * Sent as appid and secret in the token request.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** Trades the auth code for an access token. */
    public static void getAccessToken(String code, ResultCallback<TokenEntity> callback) {
        // The code is placed into the query as given; RetrofitClient may still redirect the host.
        ApiBase.execute(RetrofitClient.getInstance().getApiService().getToken(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WECHAT_APP_ID + "&secret="
                        + WECHAT_APP_SECRET + "&code=" + code + "&grant_type=authorization_code"), callback);
    }

    /** Fetches the WeChat profile. */
    public static void getUserInfo(String accessToken, String openId, ResultCallback<UserInfoEntity> callback) {
        // Takes the access token and open id from the token step's result.
        ApiBase.execute(RetrofitClient.getInstance().getApiService().getUserInfo(
                "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId), callback);
    }
}
