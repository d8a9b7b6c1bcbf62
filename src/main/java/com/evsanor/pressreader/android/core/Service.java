package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.util.EventBus;
import com.evsanor.pressreader.android.view.model.UserInfo;

import app.reader.android.core.data.events.AuthorizationChangedEvent;

/**
 * A content service the app reads from: the content server and the user's account on it.
 */
public class Service {
    public long id;
    public String name;
    /** The signed-in user, null while the service is used anonymously. */
    public UserInfo userInfo;
    /** Set when the account may read single articles only. */
    public boolean singleArticleAccess;

    public Service(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isAnonymous() {
        return userInfo == null;
    }

    public String getUserId() {
        return userInfo != null ? userInfo.userId : null;
    }

    /** Takes a user (null signs out) and tells the app that the authorization changed. */
    public void setUser(UserInfo user) {
        userInfo = user;
        EventBus.instance.subject.onNext(new AuthorizationChangedEvent(this, user != null));
    }
}
