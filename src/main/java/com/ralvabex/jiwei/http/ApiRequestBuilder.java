/*
 * Builds OkHttp requests for the API. The constructor fixes the target address and parameter map,
 * and addParam and addFile collect form fields and uploads. build then turns them into a POST,
 * multipart when any file was added and form-encoded otherwise. setListener must be called before
 * build, because the listener is handed to each file body only while build runs. buildGet sends a
 * GET to the same address and ignores both params and files.
 */
package com.ralvabex.jiwei.http;

import android.text.TextUtils;

import com.ralvabex.jiwei.util.CommonUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApiRequestBuilder extends Request.Builder {


    public static final MediaType MEDIA_PNG = MediaType.parse("image/png");
    public static final MediaType MEDIA_JPEG = MediaType.parse("image/jpeg");
    public static final MediaType MEDIA_ZIP = MediaType.parse("application/zip");
    public static final MediaType MEDIA_OCTET = MediaType.parse("application/octet-stream");

    private  final  String url;

    /**
     * Keyed by form field name, so adding a second file under the same name replaces the first.
     */
    private Map<String, File> files = new HashMap<String, File>();

    private Map<String, String> params = null;

    private ProgressListener listener;

    // apiPath is appended to the base address unless it is already a full url
    public ApiRequestBuilder(String apiPath,Map<String, String> params,boolean isFullUrl) {

        // No separator is inserted, so a path "user/login" is appended to the base exactly as
        // given.
        this.url = !isFullUrl ? ((CommonUtil.isDebugServer() ? "http://test.example/" : "https://api.example/") + apiPath) : apiPath;

        if (params == null) {
            this.params = new HashMap<String, String>();
        } else {
            // The caller's map is kept rather than copied, so later addParam calls and the
            // empty-value rewrite in build change that map too.
            this.params = params;
        }
    }

    public ApiRequestBuilder(String apiPath) {
       this(apiPath,null,false);
    }

    public ApiRequestBuilder(String apiPath,Map<String, String> params) {
        this(apiPath,params,false);
    }

    @Override
    public Request build() {
        url(url);
        if (!files.isEmpty()) {
            // multipart form with the params and the attached files
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            multipartBuilder.type(MultipartBuilder.FORM);
            for (Map.Entry<String, String> paramEntry : params.entrySet())
            {
                multipartBuilder.addFormDataPart(paramEntry.getKey(), paramEntry.getValue());
            }

            for (Iterator<String> iterator = files.keySet().iterator(); iterator.hasNext(); )
            {
                String paramName = iterator.next();
                File file = files.get(paramName);
                MediaType type = mediaTypeOf(file);
                // Each file gets its own streaming body, and its progress is reported under
                // file.getName(), which is also the part's filename.
                ProgressRequestBody body = new ProgressRequestBody(file, type);
                String fileName = file.getName();
                body.setListener(listener);
                multipartBuilder.addFormDataPart(paramName, fileName, body);
            }

            post(multipartBuilder.build());


        } else {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            Set<Map.Entry<String, String>> paramEntrySet = params.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = paramEntrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                // TextUtils.isEmpty is true for both null and empty, so a null value is written
                // back into the map as empty text before it is added.
                if (TextUtils.isEmpty(entry.getValue())) {
                    entry.setValue("");
                }
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            post(formBuilder.build());
        }
        // super.build() combines the address set above with whichever POST body was attached.
        return super.build();
    }


    public Request buildGet() {
        url(url);
        get();
        return super.build();

    }

    private void addDeviceParams() {
        params.put("device_id", CommonUtil.getDeviceId());
        params.put("channel_no", CommonUtil.getChannel());
        params.put("os", "android");
        params.put("imei", CommonUtil.getImei());
    }

    public void addFile(String paramName, File file) {
        files.put(paramName, file);
    }

    public void addParam(String paramName, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(paramName, value);
    }

    void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the part's content type from the text after the last dot; loc > 0 means a name like
     * ".png", whose only dot is first, has no extension. jpg, jpeg and png match in any case but
     * zip only in lower case, so "a.JPG" gives image/jpeg while "a.ZIP" gives octet-stream, as
     * does any other or missing extension.
     */
    public static MediaType mediaTypeOf(File file) {
        String p = file.getName();
        int loc = p.lastIndexOf(".");

        String ext = null;
        if (loc > 0) {
            ext = p.substring(loc + 1);
        }

        MediaType type;

        if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)) {
            type = MEDIA_JPEG;
        } else if ("png".equalsIgnoreCase(ext)) {
            type = MEDIA_PNG;
        } else if ("zip".equals(ext)) {
            type = MEDIA_ZIP;
        } else {
            type = MEDIA_OCTET;
        }

        return type;
    }

}
