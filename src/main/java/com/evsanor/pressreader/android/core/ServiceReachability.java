package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.app.App;

import java.util.Collections;
import java.util.List;

import app.core.shared.common.util.device.DeviceUtils;

/** Which of the app's services can be reached now: none while the device is offline. */
public class ServiceReachability {

    public boolean isOffline() {
        return !DeviceUtils.isOnline();
    }

    /** The current service, or none while offline. */
    public List<Service> getServices() {
        return isOffline() ? Collections.emptyList() : Collections.singletonList(App.instance.getServiceManager().current);
    }
}
