package com.symezo.subjectone.service;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/** Uploads files into one OSS bucket. */
public class OssService {
    private final OSSClient client;
    private final String bucket;

    public OssService(OSSClient client, String bucket) {
        this.client = client;
        this.bucket = bucket;
    }

    /** Uploads the local file as objectKey; the callback runs on a worker thread. */
    public void uploadImage(String objectKey, String localPath,
                            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        client.asyncPutObject(new PutObjectRequest(bucket, objectKey, localPath), callback);
    }
}
