package com.evsanor.pressreader.android.view.model;

/** The signed-in user of a service. */
public class UserInfo {
    public final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }
}
