/*
 * Downloads an object from Aliyun OSS to a local file. OSSStas must be called first to build the
 * client from the endpoint and key resources. downLoadFile then derives the bucket and key from
 * the URL and reports progress as a percentage. On success it copies the object stream into a file
 * named after the key's last segment in app-specific storage. All outcomes reach the caller
 * through OSSDownLoadHelperCallback.
 */
package com.app.informationdelivery.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.app.informationdelivery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OssUtil {
    private final Context context;
    /**
     * Null until OSSStas runs, so downLoadFile needs OSSStas to have been called first.
     */
    private OSS oss;

    public OssUtil(Context context) {
        this.context = context;
    }

    public void OSSStas() {
        oss = new OSSClient(context, context.getString(R.string.oss_endpoint), new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret)));
    }

    public void downLoadFile(String url, OSSDownLoadHelperCallback callback) {
        Uri uri = Uri.parse(url);
        // The bucket is the first host label, so host a.b.c gives bucket a. A URL without a host
        // gives an empty bucket.
        String bucket = uri.getHost() == null ? "" : uri.getHost().split("\\.")[0];
        // The key is the path without its leading slash, so /apk/app.apk becomes apk/app.apk.
        String key = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        GetObjectRequest request = new GetObjectRequest(bucket, key);
        request.setProgressListener((req, currentSize, totalSize) ->
                callback.onProgress((int) (currentSize * 100 / Math.max(totalSize, 1)), totalSize, currentSize));
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest req, GetObjectResult result) {
                // The file name is the key's last segment, so apk/app.apk is saved as app.apk.
                // FileOutputStream replaces any existing file of that name.
                File file = new File(filesDir(), key.substring(key.lastIndexOf('/') + 1));
                try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } catch (IOException e) {
                    // Stream errors are wrapped as a ClientException so callers see one failure
                    // path. onSuccess is not called.
                    callback.onFailure(new ClientException(e), null);
                    return;
                }
                callback.onSuccess(file);
            }

            @Override
            public void onFailure(GetObjectRequest req, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(clientException, serviceException);
            }
        });
    }

    private File filesDir() {
        // Uses external app storage when it is mounted or not removable. Otherwise it uses the
        // internal files directory.
        boolean external = "mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        return external ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    public interface OSSDownLoadHelperCallback {
        void onSuccess(File file);

        void onFailure(ClientException clientException, ServiceException serviceException);

        void onProgress(int progress, long totalSize, long currentSize);
    }
}
