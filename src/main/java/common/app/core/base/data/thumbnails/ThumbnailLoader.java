package common.app.core.base.data.thumbnails;

import com.evsanor.pressreader.android.util.EventBus;

import app.core.base.common.data.items.BoundEvent;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs thumbnail tasks off the main thread, among them one for each library tile that tells the
 * event bus it was bound.
 */
public final class ThumbnailLoader {

    private static ThumbnailLoader instance;

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    private ThumbnailLoader() {
        EventBus.instance.observe(BoundEvent.class).subscribe(event -> enqueue(new ThumbnailTask(event.view, event.item)));
    }

    public void enqueue(ThumbnailTask task) {
        Schedulers.io().scheduleDirect(task);
    }
}
