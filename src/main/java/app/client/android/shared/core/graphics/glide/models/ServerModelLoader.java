package app.client.android.shared.core.graphics.glide.models;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.evsanor.pressreader.android.app.App;

import java.io.InputStream;

/**
 * Loads the app's image models from the content server: the model gives the request, the
 * server address is a setting, and the timeout is the request's HttpGlideUrlLoader.TIMEOUT option.
 */
public final class ServerModelLoader<T extends ServerModelLoader.Model> implements ModelLoader<T, InputStream> {

    /** An image the content server gives. */
    public interface Model {
        /** The request, relative to the server address. */
        String getPath();
    }

    public static class Factory<T extends Model> implements ModelLoaderFactory<T, InputStream> {
        @Override
        public ModelLoader<T, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ServerModelLoader<>();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(T model, int width, int height, Options options) {
        GlideUrl url = new GlideUrl(App.instance.getSettings().getServerUrl() + model.getPath());
        return new LoadData<>(url, new HttpUrlFetcher(url, options.get(HttpGlideUrlLoader.TIMEOUT)));
    }

    @Override
    public boolean handles(T model) {
        return true;
    }
}
