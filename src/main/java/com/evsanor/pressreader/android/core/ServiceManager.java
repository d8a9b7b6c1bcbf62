package com.evsanor.pressreader.android.core;

import java.util.Collections;
import java.util.List;

/**
 * The app's services: the current one (the content server), the only one.
 */
public class ServiceManager {
    public final Service current = new Service(1, "default");

    /** The services the user is signed in to: the current one, once signed in. */
    public List<Service> getServices() {
        return current.isAnonymous() ? Collections.<Service>emptyList() : Collections.singletonList(current);
    }

    /** The service of that name: the current one, for any name. */
    public Service getService(String name) {
        return current;
    }

    /** The service that sells a title; the current one sells them all. */
    public Service findByCid(String cid) {
        return current;
    }
}
