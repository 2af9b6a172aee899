package com.ralvabex.jiwei.model.bean;

/**
 * A news tab: its title, its category id and a second label.
 */
public class NewsTabEntity {
    private String name;
    private int id;
    private String label;

    public NewsTabEntity(String name, int id, String label) {
        this.name = name;
        this.id = id;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
