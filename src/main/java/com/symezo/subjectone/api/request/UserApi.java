/*
 * Wraps the user account and payment endpoints. deleteUser and queryUser send a form-encoded
 * union_id field, while the update methods and prePay serialize a HashMap into a UTF-8 JSON body.
 * Each method passes its ApiService call, with a fixed absolute URL, to ApiBase.execute. Results
 * therefore arrive on the main thread, or onError receives NetException when the device is
 * offline.
 */
package com.symezo.subjectone.api.request;

import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.PayPreResult;
import com.symezo.subjectone.dto.UserInfoResult;
import com.symezo.subjectone.entity.UserInfoEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UserApi extends ApiBase{

    public static void deleteUser(String unionId, ResultCallback<CommonResult<Object>> callback) {
        // The form field is named union_id, while the JSON bodies in this class use unionId. The
        // LinkedHashMap matches the @FieldMap type that ApiService declares.
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
        requestMap.put("union_id", unionId);

        ApiBase.execute(RetrofitClient.getInstance().getApiService().deleteUser("http://api.exam.example/api/v1/pub/jk_user/delete_user", requestMap), callback);
    }

    public static void updateUser(UserInfoEntity entity, String city, ResultCallback<CommonResult<Object>> callback) {
        // Profile fields come from the UserInfoEntity, but city is supplied separately by the
        // caller. sex is sent exactly as the entity returns it.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", entity.getNickname());
        hashMap.put("headImg", entity.getHeadimgurl());
        hashMap.put("unionId", entity.getUnionid());
        hashMap.put("sex", entity.getSex());
        hashMap.put("city", city);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().updateUser("http://api.exam.example/api/v1/pub/jk_user/update_user", requestBody), callback);
    }

    /**
     * Sends only the new name plus unionId. The other profile fields are left out of the body, as
     * updateUserHead does for the head image.
     */
    public static void updateUserName(String name, String unionId, ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", name);
        hashMap.put("unionId", unionId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().updateUserName("http://api.exam.example/api/v1/pub/jk_user/update_user_name", requestBody), callback);
    }

    public static void updateUserHead(String headImg, String unionId, ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("headImg", headImg);
        hashMap.put("unionId", unionId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().updateUserHead("http://api.exam.example/api/v1/pub/jk_user/update_user_head", requestBody), callback);
    }

    public static void prePay(String openid, String description, int amount, String unionId,
                              ResultCallback<CommonResult<PayPreResult>> callback) {
        // amount is an int sent unchanged, and openid, description and unionId are sent as given.
        // The reply's PayPreResult reaches the callback wrapped in CommonResult.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("openid", openid);
        hashMap.put("description", description);
        hashMap.put("amount", amount);
        hashMap.put("unionId", unionId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().prePay("http://api.exam.example/api/v1/pub/pay/prePay", requestBody), callback);
    }

    /**
     * Uses the same form-encoded union_id request shape as deleteUser. The reply is parsed as
     * CommonResult of UserInfoResult.
     */
    public static void queryUser(String unionId, ResultCallback<CommonResult<UserInfoResult>> callback) {
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<>();
        requestMap.put("union_id", unionId);

        ApiBase.execute(RetrofitClient.getInstance().getApiService().queryUser("http://api.exam.example/api/v1/pub/jk_user/query_user", requestMap), callback);
    }
}
