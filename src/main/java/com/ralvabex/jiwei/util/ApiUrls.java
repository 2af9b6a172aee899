/*
 * Holds the server addresses the app calls: an HTTPS base URL, an HTTP base URL, and relative
 * endpoint paths for news categories, lists, the index, search, specials, upgrade checks and the
 * broke endpoints.
 */
package com.ralvabex.jiwei.util;

public class ApiUrls {
	/**
	 * Each base URL ends in a slash and each path has no leading slash, so base plus path joins
	 * with exactly one slash.
	 */
	public static final String BASE_URL_HTTPS = "https://app.news-portal.example/";
	public static final String BASE_URL_HTTP = "http://api.news-portal.example/";

	/**
	 * 新闻分类
	 */
	public static final String NEWS_CATEGORIES_PATH = "news/cates.php";

	/**
	 * 新闻列表
	 */
	public static final String NEWS_LIST_PATH = "news/list.php";

	/**
	 * 新闻首页
	 */
	public static final String NEWS_INDEX_PATH = "news/index.php";

	public static final String BROKE_PATH = "broke/broke.php";

	public static final String BROKE_CODE_PATH = "broke/code.php";

	/**
	 * 新闻搜索
	 */
	public static final String NEWS_SEARCH_PATH = "news/search.php";

	/**
	 * 专题
	 */
	public static final String NEWS_SPECIAL_PATH = "news/special.php";

	/**
	 * 版本升级
	 */
	public static final String UPGRADE_PATH = "data/upgrade.php";

}
