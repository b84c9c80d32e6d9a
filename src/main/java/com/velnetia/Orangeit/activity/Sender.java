package com.velnetia.Orangeit.activity;

/**
 * One spinner entry: a sender id or a city, with its server id and name.
 */
public class Sender {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
