package com.evsanor.pressreader.android.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's services: the current one (the content server) and any others registered beside it.
 */
public class ServiceManager {
    public final Service current = new Service(1, "default");
    private final List<Service> services = new ArrayList<>();

    /** Services registered beside the current one. */
    public List<Service> getServices() {
        return services;
    }

    /** The service of that name; the current one for null or an unknown name. */
    public Service getService(String name) {
        for (Service service : services) {
            if (service.name.equals(name)) {
                return service;
            }
        }
        return current;
    }

    /** The service that sells a title; the current one sells them all. */
    public Service findByCid(String cid) {
        return current;
    }
}
