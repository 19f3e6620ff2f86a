/*
 * Wraps the forum endpoints: listing and posting forum entries, admin updates, banners, comments
 * and zan changes. Most methods build a HashMap, serialize it with JSONObject into a UTF-8 JSON
 * body, and pass the ApiService call with a fixed absolute URL to ApiBase.execute. Replies
 * therefore reach the callback on the main thread. listComments sends a form-encoded field instead
 * of JSON, and getBanners sends no parameters at all. Listing and posting take subject and carType
 * from the static AppConfig fields rather than from arguments.
 */
package com.symezo.subjectone.api.request;

import android.text.TextUtils;

import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.dto.BannerResult;
import com.symezo.subjectone.dto.CommentResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.entity.UserInfoEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForumApi extends ApiBase{

    /** list forum */
    public static void listForums(int pageNo, int pageSize, long startTime, String unionId, ResultCallback<CommonResult<ForumResult>> callback) {
        // pageNo, pageSize and startTime go to the server unchanged. subject and carType are read
        // from AppConfig at call time, so they follow whatever it holds when the list is
        // requested.
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("pageNo",pageNo);
        hashMap.put("pageSize",pageSize);
        hashMap.put("startTime", startTime);
        hashMap.put("subject", AppConfig.subject);
        hashMap.put("carType", AppConfig.carType);
        // TextUtils.isEmpty is true for both null and "". In either case the unionId key is left
        // out of the JSON entirely.
        if(!TextUtils.isEmpty(unionId)) {
            hashMap.put("unionId", unionId);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().listForums("http://api.exam.example/api/v1/pub/forum/list_forum", requestBody), callback);
    }

    /** add forum */
    public static void addForum(UserInfoEntity entity, String city, String content, String imgs,
                                ResultCallback<CommonResult<Object>> callback) {
        // The author's name, head image and unionId are copied from the UserInfoEntity. imgs is
        // sent as a single string under the key images.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", entity.getNickname());
        hashMap.put("headImg", entity.getHeadimgurl());
        hashMap.put("unionId", entity.getUnionid());
        hashMap.put("city", city);
        hashMap.put("content", content);
        hashMap.put("images", imgs);
        hashMap.put("subject", AppConfig.subject);
        hashMap.put("carType", AppConfig.carType);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().addForum("http://api.exam.example/api/v1/pub/forum/add_forum", requestBody), callback);
    }

    /** update forum */
    public static void updateForumAdmin(ForumResult.ForumBean bean, ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // id and state are always sent. content and images are sent only when non-empty, so a
        // blank field is omitted from the JSON rather than sent as an empty string.
        hashMap.put("id", bean.getId());
        if(!TextUtils.isEmpty(bean.getContent())) {
            hashMap.put("content", bean.getContent());
        }
        if(!TextUtils.isEmpty(bean.getImages())) {
            hashMap.put("images", bean.getImages());
        }
        // -1000 marks an unset priority
        if(bean.getPriority() != -1000)
            hashMap.put("priority",bean.getPriority());
        hashMap.put("state",bean.getState());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().updateForumAdmin("http://api.exam.example/api/v1/pub/forum/update_admin", requestBody), callback);
    }

    /**
     * A GET with no body or parameters; the URL is the only argument.
     */
    public static void getBanners(ResultCallback<CommonResult<List<BannerResult>>> callback) {
        ApiBase.execute(RetrofitClient.getInstance().getApiService().getBanners("http://api.exam.example/api/v1/pub/activity/banner"), callback);
    }

    public static void listComments(int forumId, ResultCallback<CommonResult<List<CommentResult>>> callback) {
        // Comments are listed with a form-encoded field, so this key uses the underscore spelling
        // forum_id. The JSON calls spell it forumId.
        LinkedHashMap<String, Integer> requestMap = new LinkedHashMap<>();
        requestMap.put("forum_id", forumId);

        ApiBase.execute(RetrofitClient.getInstance().getApiService().listComments("http://api.exam.example/api/v1/pub/forum/list_comment", requestMap), callback);
    }

    public static void addComment(CommentResult result,
                                  ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Fields are copied from the CommentResult, and snake_case getters such as getHead_img map
        // to camelCase JSON keys such as headImg. This also holds for the three reply fields.
        hashMap.put("name", result.getName());
        hashMap.put("headImg", result.getHead_img());
        hashMap.put("unionId", result.getUnion_id());
        hashMap.put("content", result.getContent());
        hashMap.put("forumId", result.getForum_id());
        hashMap.put("replyName", result.getReply_name());
        hashMap.put("replyUnionId", result.getReply_union_id());
        hashMap.put("replyId", result.getReply_id());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().addComment("http://api.exam.example/api/v1/pub/forum/add_comment", requestBody), callback);
    }

    /**
     * type is passed through as given. Together with the user's name, head image and unionId, it
     * forms the zan change for forumId.
     */
    public static void changeForumZan(UserInfoEntity entity, int forumId, int type, ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", entity.getNickname());
        hashMap.put("headImg", entity.getHeadimgurl());
        hashMap.put("unionId", entity.getUnionid());
        hashMap.put("forumId", forumId);
        hashMap.put("type", type);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().changeZan("http://api.exam.example/api/v1/pub/forum_zan/change_zan", requestBody), callback);
    }
}
