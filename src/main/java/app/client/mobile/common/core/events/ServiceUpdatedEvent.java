/*
 * Carries one Service reference, fixed at construction, for listeners of this event.
 */
package app.client.mobile.common.core.events;

import com.evsanor.pressreader.android.core.Service;

/** A service's account changed. */
public class ServiceUpdatedEvent {
    public final Service service;

    public ServiceUpdatedEvent(Service service) {
        this.service = service;
    }
}
