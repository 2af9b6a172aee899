/*
 * Describes one news category by id, name, des text and thumb, and is Serializable.
 */
package com.ralvabex.jiwei.model.bean;

import java.io.Serializable;

public class NewsCateEntity implements Serializable {
    public int id;
    public String name;
    public String des;
    public String thumb;
}
