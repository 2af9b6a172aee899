/*
 * Singleton controller that sends report submissions and captcha image requests through HttpUtil
 * and reports each outcome by posting an event object. Each call creates its own event, fills it
 * in the response callback and hands it to postEvent; success is marked by setting code to
 * ServerCode.SUCCESS.
 */
package com.ralvabex.jiwei.controller;

import com.ralvabex.jiwei.event.ServerMessageEvent;
import com.ralvabex.jiwei.event.TextResultEvent;
import com.ralvabex.jiwei.http.ApiException;
import com.ralvabex.jiwei.http.ApiRequestBuilder;
import com.ralvabex.jiwei.http.HttpUtil;
import com.ralvabex.jiwei.http.ResponseHandler;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.ReportVcodeImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportService extends BaseController {
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only
     * access.
     */
    private static ReportService instance = new ReportService();

    private ReportService() {
    }

    public static ReportService getInstance() {
        return instance;
    }

    /** 提交信息 */
    public void submitReport(final boolean typeFlag, String name, String mobile, String company,
            String rname, String rcompany, String title, String content, ArrayList<File> files,
            String code) {
        Map<String, String> params = new HashMap<>();
        // typeFlag true sends types 1, false sends 2.
        params.put("types", typeFlag ? "1" : "2");
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("company", company);
        params.put("rname", rname);
        params.put("rcompany", rcompany);
        params.put("title", title);
        params.put("content", content);
        params.put("code", code);
        ApiRequestBuilder request = new ApiRequestBuilder("broke/broke.php", params);
        if (files != null && !files.isEmpty()) {
            // Keys follow list positions, not the attached count: in a two-file list whose first
            // file is missing, only img_2 is sent.
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).exists()) {
                    request.addFile("img_" + (i + 1), files.get(i));
                }
            }
        }
        final ServerMessageEvent event = new ServerMessageEvent();
        HttpUtil.enqueueRequest(request, new ResponseHandler<Object>() {

            @Override
            protected void onError(ApiException exception) {
                // On failure only message is set, so code keeps its default and listeners tell the
                // outcomes apart by code.
                event.message = exception.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(Object data) throws Exception {
                event.code = ServerCode.SUCCESS;
                postEvent(event);
            }
        });
    }

    /** 载入验证码图片 */
    public void loadVcodeImage() {
        final TextResultEvent event = new TextResultEvent();
        HttpUtil.enqueuePost(
                new ApiRequestBuilder("broke/code.php?times=" + System.currentTimeMillis()),
                new ResponseHandler<ReportVcodeImageModel>() {

                    @Override
                    protected void onError(ApiException exception) {
                        // The error text goes into title, while a success puts the image source
                        // from model.src into content.
                        event.title = exception.getMsg();
                        postEvent(event);
                    }

                    @Override
                    public void onSuccess(ReportVcodeImageModel model) throws Exception {
                        event.code = ServerCode.SUCCESS;
                        event.content = model.src;
                        postEvent(event);
                    }
                });
    }
}
