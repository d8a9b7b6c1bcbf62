/*
 * Connects one RadioService's media session to test controllers by replacing two private binder
 * fields with dynamic proxies. The session's outgoing ISession binder is wrapped so that
 * setMetadata, sendEvent, destroySession and setLaunchPendingIntent are first copied to each
 * registered controller's shadow and then passed on to the original binder. The token's
 * ISessionController binder is wrapped so that a controller call is turned into the
 * ISessionCallback method of the matching name and invoked on the session's own callback stub.
 * startRadio also tells Robolectric which binder a bind to RadioService returns, so the relay has
 * to exist before any client binds.
 */
package com.evsanor.pressreader.android.radio.service;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for the system's media session service, which Robolectric lacks, for one session:
 * the transport controls and commands of a controller reach the session's callback binder (as the
 * system hands them on), and what the session publishes (metadata, events, its activity) reaches
 * the controllers added here. Playback state needs no relay: it goes through the compat session's
 * own binder.
 */
final class SessionRelay {
    /**
     * The service whose session is relayed; tests reach its session, player and issue source
     * through it.
     */
    final RadioService service;
    /**
     * Copy-on-write, so a controller added while a relayed call is iterating does not disturb that
     * iteration.
     */
    private final List<MediaController> controllers = new CopyOnWriteArrayList<>();
    /**
     * Events and destruction are posted here, so controller callbacks run on the main looper
     * rather than inside the binder call.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Creates the radio as the system does for a client that binds to it, and relays its session. */
    static SessionRelay startRadio() {
        Application context = RuntimeEnvironment.getApplication();
        // The constructor reads the session right after create(), so it must exist once onCreate
        // has returned.
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        SessionRelay relay = new SessionRelay(service);
        // From now on a bindService to the RadioService component connects to the binder that
        // onBind returns for the media browser interface.
        Shadows.shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, RadioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return relay;
    }

    private SessionRelay(RadioService service) {
        this.service = service;
        MediaSessionCompat compat = service.mediaSession;
        // The framework session under the compat one holds both binders that are replaced below.
        MediaSession session = (MediaSession) compat.getMediaSession();
        // The session's callback stub, which receives commands that controllers send.
        Object callbacks = ReflectionHelpers.getField(session, "mCbStub");
        ISession published = ReflectionHelpers.getField(session, "mBinder");
        // Each outgoing call is copied to the registered controllers first and then handed to the
        // original binder, if there is one.
        ReflectionHelpers.setField(session, "mBinder", proxy(ISession.class, (method, args) -> {
            switch (method.getName()) {
            case "setMetadata":
                // Metadata is delivered at once through each controller's shadow; events and
                // destruction below are posted instead.
                controllers.forEach(c -> Shadows.shadowOf(c).executeOnMetadataChanged((MediaMetadata) args[0]));
                break;
            case "sendEvent":
                controllers.forEach(c -> Shadows.shadowOf(c).getCallbacks()
                        .forEach(callback -> main.post(() -> callback.onSessionEvent((String) args[0], (Bundle) args[1]))));
                break;
            case "destroySession":
                controllers.forEach(c -> Shadows.shadowOf(c).getCallbacks().forEach(callback -> main.post(callback::onSessionDestroyed)));
                break;
            case "setLaunchPendingIntent":
                controllers.forEach(c -> Shadows.shadowOf(c).setSessionActivity((PendingIntent) args[0]));
                break;
            default:
            }
            // With no original binder, the proxy's zero defaults answer for primitive return
            // types.
            return published == null ? null : method.invoke(published, args);
        }));
        MediaSession.Token token = session.getSessionToken();
        // Controllers created from this token afterwards talk through this binder, so replacing it
        // reroutes their commands.
        ISessionController original = ReflectionHelpers.getField(token, "mBinder");
        ReflectionHelpers.setField(token, "mBinder", proxy(ISessionController.class, (method, args) -> {
            // Builds the callback name from the method name, e.g. a method named pause becomes
            // onPause.
            String name = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
            // sendCommand does not follow that pattern, so its callback name is set by hand.
            if (method.getName().equals("sendCommand")) {
                name = "onCommand";
            }
            for (Method handler : ISessionCallback.class.getMethods()) {
                // A callback matches when it takes two more parameters than the controller call
                // passes; calls with no arguments never match.
                if (handler.getName().equals(name) && args != null && handler.getParameterCount() == args.length + 2) {
                    // The caller's pid and uid go in after the first argument: a call (a, b, c) is
                    // forwarded as (a, pid, uid, b, c).
                    Object[] forwarded = new Object[args.length + 2];
                    forwarded[0] = args[0];
                    forwarded[1] = Process.myPid();
                    forwarded[2] = Process.myUid();
                    System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                    return handler.invoke(callbacks, forwarded);
                }
            }
            // Calls with no matching callback go to the original binder.
            return original == null ? null : method.invoke(original, args);
        }));
        // The session's own compat controller is registered as well.
        add(compat.getController());
    }

    /** A controller that is to hear what the session publishes. */
    void add(MediaControllerCompat controller) {
        controllers.add((MediaController) controller.getMediaController());
    }

    /**
     * Like InvocationHandler without the proxy argument, and allowed to throw checked exceptions.
     */
    private interface Call {
        Object invoke(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Call call) {
        return (T) Proxy.newProxyInstance(SessionRelay.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered by the Call object itself, so they never
            // reach a binder.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(call, args);
            }
            Object result = call.invoke(method, args);
            Class<?> returned = method.getReturnType();
            // A null result cannot be unboxed to a primitive return type, so the type's zero is
            // returned instead: false for boolean, 0L for long, 0f for float and 0 for any other.
            if (result == null && returned.isPrimitive() && returned != void.class) {
                return returned == boolean.class ? false : returned == long.class ? 0L : returned == float.class ? 0f : 0;
            }
            return result;
        });
    }
}
