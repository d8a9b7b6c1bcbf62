/*
 * Builds a ServerModelLoader for ThumbnailModel and adds nothing to the generic factory.
 */
package app.client.android.shared.core.graphics.glide.models.thumbnail;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

public class ThumbnailModelLoaderFactory extends ServerModelLoader.Factory<ThumbnailModel> {
}
