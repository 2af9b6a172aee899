/*
 * Holds the news tab list and fetches the server's category list. The constructor fills in six
 * fixed tabs, which getTabs returns. fetchTabs posts the server result as a NewsTabEvent and
 * stores it as JSON under news_cate_content. It does not replace the in-memory list, so getTabs
 * keeps returning the built-in tabs.
 */
package com.ralvabex.jiwei.controller;

import com.ralvabex.jiwei.event.NewsTabEvent;
import com.ralvabex.jiwei.http.ApiException;
import com.ralvabex.jiwei.http.ApiRequestBuilder;
import com.ralvabex.jiwei.http.HttpUtil;
import com.ralvabex.jiwei.http.ResponseHandler;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.model.bean.NewsTabEntity;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;

import java.util.ArrayList;

public class NewsTabController extends BaseController {

    private static NewsTabController instance = new NewsTabController();

    /**
     * getTabs returns this list itself, so a caller that modifies it changes what every later
     * caller sees.
     */
    private ArrayList<NewsTabEntity> tabs = new ArrayList<>();

    private NewsTabController() {
        NewsTabEntity tabNews = new NewsTabEntity("要闻", 1, "要闻");
        NewsTabEntity tabJB = new NewsTabEntity("举报", 1001, "举报");
        NewsTabEntity tabCha = new NewsTabEntity("巡察", 6, "巡察");
        NewsTabEntity tabExpose = new NewsTabEntity("曝光台", 5, "曝光台");
        NewsTabEntity tabShenCha = new NewsTabEntity("审查", 2, "审查");
        NewsTabEntity tabTalk = new NewsTabEntity("丛谈", 19, "丛谈");

        tabs.add(tabNews);
        tabs.add(tabJB);
        tabs.add(tabCha);
        tabs.add(tabExpose);
        tabs.add(tabShenCha);
        tabs.add(tabTalk);
    }

    public static NewsTabController getInstance() {
        return  instance;
    }

    public void fetchTabs() {
        final NewsTabEvent event = new NewsTabEvent();
        HttpUtil.enqueuePost(new ApiRequestBuilder("news/cates.php"), new ResponseHandler<ArrayList<NewsTabEntity>>() {
            @Override
            protected void onError(ApiException error) {
                event.code = ServerCode.UNKNOWN;
                event.message = error.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(ArrayList<NewsTabEntity> newsTabModel) throws Exception {
                event.code = ServerCode.SUCCESS;
                event.tabs = newsTabModel;
                postEvent(event);

                //保存到本地
                String json = CommonUtil.toJson(newsTabModel);
                // Saved only on success, after the event has been posted.
                SharedPrefs.putString("news_cate_content", json);

            }
        });
    }

    public ArrayList<NewsTabEntity> getTabs() {
        return tabs;
    }

    /**
     * Ids up to 4 give view type 1 and larger ids give 3. For example, tab 2 gives 1, while tabs
     * 5, 6, 19 and 1001 give 3.
     */
    public int getTabViewType(int id) {
        int viewType = 1;
        if (id <= 4) {
            viewType = 1;
        } else {
            viewType = 3;
        }

        return viewType;
    }
}
