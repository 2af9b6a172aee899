/*
 * Holds a news listing: banner entries, the main list, and entries grouped into categories that
 * each have their own id and name, plus a maxpage count.
 */
package com.ralvabex.jiwei.model;

import com.ralvabex.jiwei.model.bean.NewsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsModel implements Serializable {
    public int maxpage;
    public List<NewsEntity> banner;
    public List<NewsEntity> list;

    public static final int TYPE_COMPLETE = 1;

    public static class Category implements Serializable{
        public int id;
        public String name;
        public ArrayList<NewsEntity> items;
    }
    
    public List<Category> cates;
}
