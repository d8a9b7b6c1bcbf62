/*
 * Builds a ServerModelLoader for PageImageModel and adds nothing to the generic factory.
 */
package app.client.android.shared.core.graphics.glide.pages.image;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

public class PageImageModelLoaderFactory extends ServerModelLoader.Factory<PageImageModel> {
}
