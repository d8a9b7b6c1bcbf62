package app.shared.client.android.core.catalog;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.NewspaperCatalog;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.util.EventBus;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.base.shared.core.data.events.ReloadEvent;
import app.client.android.shared.core.logging.Logger;

/**
 * Loads a service's catalog (the latest issue of each of its titles) into the newspaper catalog.
 * Posts an UpdateEvent when a load starts and when it ends, and a ReloadEvent with the issues
 * loaded.
 */
public final class CatalogUpdater {

    /** A catalog load started (running) or ended. */
    public static class UpdateEvent {
        public final boolean running;

        public UpdateEvent(boolean running) {
            this.running = running;
        }
    }

    private static final Set<String> loading = ConcurrentHashMap.newKeySet();

    /** Loads the service's catalog; without force only while the app has no catalog yet. */
    public static void reload(Service service, boolean force) {
        NewspaperCatalog catalog = ServiceLocator.getInstance().newspaperCatalog;
        if (!force && !catalog.isEmpty() || !loading.add(service.name)) {
            return;
        }
        EventBus.instance.subject.onNext(new UpdateEvent(true));
        App.instance.getIssueStore().loadIssues(new NewspaperFilter())
                .doFinally(() -> {
                    loading.remove(service.name);
                    EventBus.instance.subject.onNext(new UpdateEvent(false));
                })
                .subscribe(issues -> {
                    catalog.update(issues);
                    EventBus.instance.subject.onNext(new ReloadEvent(issues));
                }, e -> Logger.instance.error("CatalogUpdater", e));
    }
}
