/*
 * Builds a ServerModelLoader for ImageModel and adds nothing to the generic factory.
 */
package app.client.android.shared.core.graphics.glide.models.image;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

public class ImageModelLoaderFactory extends ServerModelLoader.Factory<ImageModel> {
}
