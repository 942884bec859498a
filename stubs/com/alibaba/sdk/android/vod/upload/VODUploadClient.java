/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served): an upload
 * queue of video files, started with temporary (STS) credentials.
 */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.List;

public interface VODUploadClient {

    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime,
              VODUploadCallback callback);

    void addFile(String filePath, String endpoint, String bucket, String object, VodInfo vodInfo);

    void deleteFile(String filePath);

    List<UploadFileInfo> listFiles();

    void start();

    String getStatus();
}
