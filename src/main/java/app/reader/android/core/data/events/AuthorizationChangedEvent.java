/*
 * Carries a single State that pairs the service with whether its user is now signed in; the
 * constructor builds it, so both values always travel together.
 */
package app.reader.android.core.data.events;

import com.evsanor.pressreader.android.core.Service;

/** Posted when a service's user signs in or out. */
public class AuthorizationChangedEvent {
    public final State state;

    public AuthorizationChangedEvent(Service service, boolean authorized) {
        this.state = new State(service, authorized);
    }

    public static class State {
        public final Service service;
        public final boolean authorized;

        public State(Service service, boolean authorized) {
            this.service = service;
            this.authorized = authorized;
        }
    }
}
