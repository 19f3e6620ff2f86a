/*
 * Submits an exam result and fetches ranking entries and a string list for a car type and subject.
 * Each method puts its fields into a HashMap and serializes it with JSONObject into a UTF-8 JSON
 * request body. It then hands the matching ApiService call, with its absolute URL, to
 * ApiBase.execute. execute reports the reply to the callback on the main thread, or reports
 * NetException when offline.
 */
package com.symezo.subjectone.api.request;

import com.symezo.subjectone.api.RetrofitClient;
import com.symezo.subjectone.api.callback.ResultCallback;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.dto.CommonResult;
import com.symezo.subjectone.dto.RankingResult;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ExamApi extends ApiBase{

    /**  add exam result **/
    public static void submitExamResult(ExamResult result, String unionId,
                                        ResultCallback<CommonResult<Object>> callback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Each ExamResult getter is sent as read. The car type goes under the key cartype, while
        // the two list requests below send it as carType.
        hashMap.put("unionId", unionId);
        hashMap.put("score", result.getScore());
        hashMap.put("questionIds", result.getQuestionIds());
        hashMap.put("wrongIds", result.getWrongIds());
        hashMap.put("cartype", result.getCarType());
        hashMap.put("subject", result.getSubject());
        hashMap.put("duration", result.getDuration());
        // HashMap iteration order is not fixed, so the key order in the JSON text can differ from
        // call to call.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().addExamResult("http://api.exam.example/api/v1/pub/exam/add_exam_result", requestBody), callback);
    }

    /** list exam results */
    public static void fetchExamRanking(int carType, int subject, ResultCallback<CommonResult<List<RankingResult>>> callback) {
        // Only the two arguments are sent. Unlike ForumApi, these requests do not read AppConfig,
        // so the caller chooses the car type and subject.
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("carType",carType);
        hashMap.put("subject",subject);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().listExamResult("http://api.exam.example/api/v1/pub/exam/list_exam_result", requestBody), callback);
    }

    /** list exam wrongs */
    public static void fetchExamWrongs(int carType, int subject, ResultCallback<CommonResult<List<String>>> callback) {
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("carType", carType);
        hashMap.put("subject", subject);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(hashMap).toString());

        ApiBase.execute(RetrofitClient.getInstance().getApiService().listExamWrongs("http://api.exam.example/api/v1/pub/exam/list_exam_wrongs", requestBody), callback);
    }
}
