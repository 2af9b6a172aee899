/*
 * Loads news lists, special topics, search results and category lists from the server, and reports
 * each outcome as an event through postEvent. Four of the page loaders first post a page-1 copy
 * cached in SharedPrefs, then enqueue a request whose handlers reuse and overwrite that same event
 * object, and they cache page 1 again on success. The other two loaders post a single event per
 * call. Favorites come from local UserFavModel rows: they are looked up, deleted, or turned into a
 * synthetic page event.
 */
package com.ralvabex.jiwei.controller;

import android.text.TextUtils;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.event.NewsCatesEvent;
import com.ralvabex.jiwei.event.NewsPageEvent;
import com.ralvabex.jiwei.event.NewsRefreshEvent;
import com.ralvabex.jiwei.event.NewsSearchEvent;
import com.ralvabex.jiwei.event.NewsSpecialListEvent;
import com.ralvabex.jiwei.http.ApiException;
import com.ralvabex.jiwei.http.ApiRequestBuilder;
import com.ralvabex.jiwei.http.HttpUtil;
import com.ralvabex.jiwei.http.ResponseHandler;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.log.LogUtil;
import com.ralvabex.jiwei.model.NewsCatesModel;
import com.ralvabex.jiwei.model.NewsModel;
import com.ralvabex.jiwei.model.NewsSearchModel;
import com.ralvabex.jiwei.model.NewsSpecialListModel;
import com.ralvabex.jiwei.model.UserFavModel;
import com.ralvabex.jiwei.model.bean.NewsEntity;
import com.ralvabex.jiwei.model.bean.ShareConfig;
import com.ralvabex.jiwei.preference.SharedPrefs;
import com.ralvabex.jiwei.util.CommonUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class NewsController extends BaseController {

    private static NewsController instance = new NewsController();

    private NewsController() {

    }

    public static NewsController getInstance() {
        return instance;
    }

    /**
     * Page 1 may post twice: first the cached copy with append true, then the network result with
     * append false. Listeners must expect both; an error post carries neither a SUCCESS code nor a
     * model.
     */
    public void loadNewsList(int cid, final int page) {
        final NewsPageEvent pageEvent = new NewsPageEvent();
        pageEvent.cateId = cid;

        //如果保存过数据先显示
        String key = "news_list_content_" + cid;
        String content = SharedPrefs.getString(key);

        // A missing or empty cache skips the early post, so only the network result arrives.
        if (page == 1 && !TextUtils.isEmpty(content)) {
            pageEvent.code = ServerCode.SUCCESS;
            pageEvent.append = true;
            pageEvent.model = CommonUtil.fromJson(content, NewsModel.class);
            postEvent(pageEvent);
        }

        // cid and page are both ints, so joining them into the query needs no encoding.
        HttpUtil.enqueuePost(new ApiRequestBuilder("news/index.php?cid=" + cid + "&page=" + page), new ResponseHandler<NewsModel>() {
            @Override
            protected void onError(ApiException error) {
                // The cached post may have set SUCCESS and its model on this same event; the error
                // must not carry them.
                pageEvent.code = ServerCode.UNKNOWN;
                pageEvent.model = null;
                pageEvent.message = error.getMsg();
                postEvent(pageEvent);
            }

            @Override
            public void onSuccess(NewsModel newsModel) throws Exception {
                pageEvent.code = ServerCode.SUCCESS;
                pageEvent.model = newsModel;
                // append goes back to false because the cached post may have set it to true on
                // this same event.
                pageEvent.append = false;

                // Only page 1 is written, so the cache holds the first page of the last successful
                // load for this cid.
                if (page == 1) {
                    //只保存第一页的数据
                    String key = "news_list_content_" + cid;
                    SharedPrefs.putString(key, CommonUtil.toJson(newsModel));
                }
                postEvent(pageEvent);
            }
        });
    }

    /**
     * No cache: one NewsRefreshEvent per call, carrying SUCCESS and the model on success, or only
     * the error message on failure.
     */
    public void loadSpecialTopic(int cid, int page) {
        final NewsRefreshEvent refreshEvent = new NewsRefreshEvent();
        refreshEvent.cateId = cid;
        HttpUtil.enqueuePost(new ApiRequestBuilder("news/special.php?cid=" + cid + "&page=" + page), new ResponseHandler<NewsModel>() {
            @Override
            protected void onError(ApiException error) {
                refreshEvent.message = error.getMsg();
                postEvent(refreshEvent);
            }

            @Override
            public void onSuccess(NewsModel newsModel) throws Exception {
                refreshEvent.code = ServerCode.SUCCESS;
                refreshEvent.model = newsModel;
                postEvent(refreshEvent);
            }
        });
    }

    /**
     * Same cache-then-network flow as loadNewsList, keyed by the special-list id instead of a
     * category id.
     */
    public void loadSpecialNewsList(int id, int page) {
        final NewsSpecialListEvent event = new NewsSpecialListEvent();

        String key = "news_special_list_content_" + id;
        String content = SharedPrefs.getString(key);

        if (page == 1 && !TextUtils.isEmpty(content)) {
            event.code = ServerCode.SUCCESS;
            event.model = CommonUtil.fromJson(content, NewsSpecialListModel.class);
            event.append = true;
            postEvent(event);
        }

        HttpUtil.enqueuePost(new ApiRequestBuilder("news/list.php?id=" + id + "&page=" + page), new ResponseHandler<NewsSpecialListModel>() {
            @Override
            protected void onError(ApiException error) {
                // The cached post may have set SUCCESS and its model on this same event.
                event.code = ServerCode.UNKNOWN;
                event.model = null;
                event.message = error.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(NewsSpecialListModel newsSpecialListModel) throws Exception {
                event.code = ServerCode.SUCCESS;
                event.model = newsSpecialListModel;
                event.append = false;

                if (page == 1) {
                    String key = "news_special_list_content_" + id;
                    SharedPrefs.putString(key, CommonUtil.toJson(newsSpecialListModel));
                }
                postEvent(event);
            }
        });
    }

    /**
     * True when at least one stored favorite row has this news id; a null or empty query result
     * means it is not a favorite.
     */
    public boolean isFavorite(String id) {
        List<UserFavModel> users = UserFavModel.where("nid = ?", id).find(UserFavModel.class);
        return !(users == null || users.isEmpty());
    }

    /**
     * Deletes every row with this id, so duplicates saved for the same item are all removed. Each
     * delete result is only logged.
     */
    public void removeFavorite(String id) {
        List<UserFavModel> users = UserFavModel.where("nid = ?", id).find(UserFavModel.class);
        if (users == null || users.isEmpty()) {
            return;
        }
        for (UserFavModel model : users) {
            boolean result = model.delete();
            LogUtil.log("delete:" + result);
        }
    }

    /**
     * Builds a new list on each call in a fixed order: five share platforms, then a copy-link
     * entry whose media is null.
     */
    public ArrayList<ShareConfig> getShareConfigs() {
        ArrayList<ShareConfig> share_list = new ArrayList<ShareConfig>();
        ShareConfig wx = new ShareConfig("微信好友", R.drawable.ic_wx_share_normal, SHARE_MEDIA.WEIXIN);
        ShareConfig wc = new ShareConfig("微信朋友圈", R.drawable.ic_wx_circle_share_normal, SHARE_MEDIA.WEIXIN_CIRCLE);
        ShareConfig qq = new ShareConfig("QQ好友", R.drawable.ic_qq_share_normal, SHARE_MEDIA.QQ);
        ShareConfig qqkj = new ShareConfig("QQ空间", R.drawable.ic_qqkj_share_normal, SHARE_MEDIA.QZONE);
        ShareConfig sina = new ShareConfig("新浪微博", R.drawable.ic_sina_share_normal, SHARE_MEDIA.SINA);
        ShareConfig link = new ShareConfig("复制链接", R.drawable.ic_link_share_normal, null);

        share_list.add(wx);
        share_list.add(wc);
        share_list.add(qq);
        share_list.add(qqkj);
        share_list.add(sina);
        share_list.add(link);

        return share_list;
    }

    /**
     * Posts the favorites synchronously as a single-page NewsPageEvent with cateId 1002, copying
     * each row's title, url, thumb and nid into a NewsEntity. With no rows the list is empty, but
     * the event still carries SUCCESS.
     */
    public void loadFavorites() {
        final NewsPageEvent event = new NewsPageEvent();
        List<UserFavModel> users = UserFavModel.findAll(UserFavModel.class);
        event.code = ServerCode.SUCCESS;
        event.cateId = 1002;
        NewsModel model = new NewsModel();
        model.maxpage = 1;
        model.list = new ArrayList<NewsEntity>();
        if (users != null && !users.isEmpty()) {
            for (UserFavModel user : users) {
                NewsEntity entity = new NewsEntity();
                entity.setTitle(user.getTitle());
                entity.setUrl(user.getUrl());
                entity.setThumb(user.getThumb());
                entity.setId(user.getNid());
                model.list.add(entity);
            }
        }
        event.model = model;
        event.append = false;
        postEvent(event);
    }

    /**
     * No cache: one event per call; on failure only the message is set.
     */
    public void searchNews(String keyword, int page) {
        final NewsSearchEvent event = new NewsSearchEvent();
        HttpUtil.enqueuePost(new ApiRequestBuilder("news/search.php?keyword=" + keyword + "&page=" + page), new ResponseHandler<NewsSearchModel>() {
            @Override
            protected void onError(ApiException error) {
                event.message = error.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(NewsSearchModel model) throws Exception {
                event.code = ServerCode.SUCCESS;
                event.model = model;
                postEvent(event);
            }
        });
    }

    /**
     * Same flow as loadNewsList, fixed to category 7, with its own cache key and a NewsCatesModel
     * payload.
     */
    public void loadCategoryNews(final int page) {
        final NewsCatesEvent event = new NewsCatesEvent();
        String key = "news_cates_content_7";
        String contentCache = SharedPrefs.getString(key);
        if (page == 1 && !TextUtils.isEmpty(contentCache)) {
            event.code = ServerCode.SUCCESS;
            event.model = CommonUtil.fromJson(contentCache, NewsCatesModel.class);
            event.append = true;
            postEvent(event);
        }

        final String path = "news/index.php?cid=7&page=" + page;
        HttpUtil.enqueuePost(new ApiRequestBuilder(path), new ResponseHandler<NewsCatesModel>() {
            @Override
            protected void onError(ApiException error) {
                // The cached post may have set SUCCESS and its model on this same event.
                event.code = ServerCode.UNKNOWN;
                event.model = null;
                event.message = error.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(NewsCatesModel newsCatesModel) throws Exception {
                event.code = ServerCode.SUCCESS;
                event.model = newsCatesModel;
                event.append = false;
                //保存第一页的数据
                if (page == 1) {
                    String key = "news_cates_content_7";
                    SharedPrefs.putString(key, CommonUtil.toJson(newsCatesModel));
                }
                postEvent(event);
            }
        });
    }

    /**
     * One category's news list (CateDetailActivity), with the same page-1 cache-then-network
     * double post as loadNewsList; the result comes through NewsSearchEvent.
     */
    public void loadCateDetail(String cateId, final int page) {
        final NewsSearchEvent event = new NewsSearchEvent();
        // The key is the shared prefix plus the raw cateId string, so each category caches its own
        // first page.
        final String cacheKey = SharedPrefs.NEWS_CATE_DETAIL_CONTENT_PREFIX + cateId;
        String content = SharedPrefs.getString(cacheKey);
        if (page == 1 && !TextUtils.isEmpty(content)) {
            event.code = ServerCode.SUCCESS;
            event.model = CommonUtil.fromJson(content, NewsSearchModel.class);
            event.append = true;
            postEvent(event);
        }

        HttpUtil.enqueuePost(new ApiRequestBuilder("news/index.php?cid=" + cateId + "&page=" + page), new ResponseHandler<NewsSearchModel>() {
            @Override
            protected void onError(ApiException error) {
                // The cached post may have set SUCCESS and its model on this same event; the error
                // must not carry them.
                event.code = ServerCode.UNKNOWN;
                event.model = null;
                event.message = error.getMsg();
                postEvent(event);
            }

            @Override
            public void onSuccess(NewsSearchModel model) throws Exception {
                event.code = ServerCode.SUCCESS;
                event.model = model;
                event.append = false;
                //只保存第一页的数据
                if (page == 1) {
                    SharedPrefs.putString(cacheKey, CommonUtil.toJson(model));
                }
                postEvent(event);
            }
        });
    }
}
