/*
 * Builds a whole multipart/form-data body in memory, then streams it over an HttpURLConnection in
 * 8 KB chunks and reads the response. upload writes text parts and file parts between boundary
 * lines. It then sets the method, timeouts, fixed length, content type, caller headers and an
 * optional bearer token. It calls onStart, then onProgress for each chunk, then onCompleted or
 * onError. The shared instance keeps only an application context, used to read the stored token.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends a multipart/form-data request: the fields as text parts, then each file (its bytes, or the
 * file at its path). The callback hears the start, the bytes sent of the total, and the response
 * body, or the error. With authorize set the user's access token goes along.
 */
public class FormDataUploader {

    private static FormDataUploader instance;

    private final Context context;

    private FormDataUploader(Context context) {
        // Application context, so the singleton does not hold on to a caller's activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FormDataUploader getInstance(Context context) {
        if (instance == null) {
            instance = new FormDataUploader(context);
        }
        return instance;
    }

    /**
     * Returns the file's in-memory data when set, otherwise reads the whole file at its path; a
     * missing or unreadable file throws, and upload reports it through onError.
     */
    private static byte[] fileBytes(FormFile file) throws Exception {
        if (file.getData() != null) {
            return file.getData();
        }
        try (InputStream in = new FileInputStream(new File(file.getFilePath()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Does network I/O and blocks until the response is read, so callers run it off the main
     * thread; every callback fires on that same thread.
     */
    public void upload(Context caller, String url, String method, String charset, int timeoutMillis,
                       Map<String, String> headers, Map<String, Object> params, List<FormFile> files,
                       boolean authorize, MXUploadCallback callback) {
        String encoding = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
        // The boundary comes from the millisecond clock; the same string opens each part and,
        // followed by --, ends the body.
        String boundary = "----MXFormBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Values are written through string concatenation, so a null value is sent as
                    // the text null.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(encoding));
                }
            }
            if (files != null) {
                for (FormFile file : files) {
                    String type = TextUtils.isEmpty(file.getContentType()) ? "application/octet-stream" : file.getContentType();
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getName()
                            + "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(encoding));
                    body.write(fileBytes(file));
                    body.write("\r\n".getBytes(encoding));
                }
            }
            body.write(("--" + boundary + "--\r\n").getBytes(encoding));
            byte[] bytes = body.toByteArray();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(TextUtils.isEmpty(method) ? "POST" : method.toUpperCase());
            connection.setDoOutput(true);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Fixed-length mode sends the exact body size up front; writing more or fewer bytes
            // than this makes the request fail.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Caller headers are set after the multipart Content-Type, so a Content-Type entry
            // here replaces it.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The bearer token is added only when a token is stored with a non-empty access token;
            // otherwise the request goes without AUTHORIZATION.
            if (authorize) {
                UserToken token = MXPreferenceEngine.getInstance(context).getUserToken();
                if (token != null && !TextUtils.isEmpty(token.getAccess_token())) {
                    connection.setRequestProperty("AUTHORIZATION", "Bearer " + token.getAccess_token());
                }
            }
            callback.onStart();
            try (OutputStream out = connection.getOutputStream()) {
                int sent = 0;
                // Progress is reported for each chunk, e.g. a 20000-byte body gives onProgress
                // 8192, 16384 and 20000, each out of 20000.
                while (sent < bytes.length) {
                    int n = Math.min(8192, bytes.length - sent);
                    out.write(bytes, sent, n);
                    sent += n;
                    callback.onProgress(sent, bytes.length);
                }
            }
            int code = connection.getResponseCode();
            // Responses with a code of 400 or more are read from the error stream, which can be
            // null, hence the null check below.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        response.write(buffer, 0, n);
                    }
                }
            }
            String text = response.toString(encoding);
            // Only 2xx counts as success; any other code, such as 302 or 500, passes the body text
            // to onError.
            if (code >= 200 && code < 300) {
                callback.onCompleted(text);
            } else {
                callback.onError(text);
            }
        } catch (Exception e) {
            // Any exception while building, sending or reading, including a timeout, goes to
            // onError as the exception itself.
            callback.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
