/*
 * Holds news search results as a list of entries, with an id and a maxpage count.
 */
package com.ralvabex.jiwei.model;

import com.ralvabex.jiwei.model.bean.NewsEntity;

import java.io.Serializable;
import java.util.List;

public class NewsSearchModel implements Serializable {
    public int id;
    public int maxpage;
    public List<NewsEntity> list;
}
