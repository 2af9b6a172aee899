/*
 * Holds a list of news categories with a maxpage count, and is Serializable so it can be written
 * whole.
 */
package com.ralvabex.jiwei.model;

import com.ralvabex.jiwei.model.bean.NewsCateEntity;

import java.io.Serializable;
import java.util.List;

public class NewsCatesModel implements Serializable {
    public int maxpage;
    public List<NewsCateEntity> list;
    public static final int TYPE_COMPLETE = 1;
}
