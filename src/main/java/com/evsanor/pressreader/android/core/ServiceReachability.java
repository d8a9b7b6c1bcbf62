package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.app.App;

import java.util.ArrayList;
import java.util.List;

import app.core.shared.common.util.device.DeviceUtils;

/** Which of the app's services can be reached now: none while the device is offline. */
public class ServiceReachability {

    public boolean isOffline() {
        return !DeviceUtils.isOnline();
    }

    /** The current service and the others registered beside it, or none while offline. */
    public List<Service> getServices() {
        List<Service> services = new ArrayList<>();
        if (!isOffline()) {
            ServiceManager manager = App.instance.getServiceManager();
            services.add(manager.current);
            services.addAll(manager.getServices());
        }
        return services;
    }
}
