/*
 * No setters or constructor: the fields are only set by reflection, and a missing versionCode
 * stays 0.
 */
package com.syneto.daystory.bean;

/**
 * The update server's answer, filled by Gson.
 */
public class UpdateApp {

    private int versionCode;
    private String description;
    private String appName;
    private String downUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
