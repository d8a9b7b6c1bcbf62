package app.reader.client.base.data.model;

import java.io.File;

import app.core.base.common.data.issue.IssueItem;
import app.core.base.common.data.layout.ImagePlacement;
import app.reader.client.base.data.features.ParsedIssueFeatures;
import app.shared.client.android.core.DataStorageHelper;

/**
 * An issue in the user's library: its files on the device, its download and what its tile shows.
 */
public class NewspaperIssue extends IssueItem {

    /** The library's own number for the issue. */
    public long id;
    /** Kept when the library is cleaned up. */
    public boolean locked;

    public ParsedIssueFeatures features;
    public long fileSize;
    public long downloadedSize;
    public boolean progressHidden;
    public boolean progressDisabled;
    /** Readable through the user's subscription. */
    public boolean isAvailable;
    /** Kept for reading offline. */
    public boolean isOffline;
    public boolean hasPreview;
    public boolean smartEnabled;
    public boolean smartCapable;
    public boolean smartActive;
    public boolean purchased;
    /** Added from the device rather than from a service. */
    public boolean local;
    /** Opened at least once. */
    public boolean read;
    /** Where the issue's own art (local copy, download and preview images) goes on its tile. */
    public ImagePlacement placement;
    public String subtitle;
    public String dateText;
    public String label;
    public int pageCount;

    public File getDirectory() {
        return new File(DataStorageHelper.getCurrentStorage(), "issues/" + issueId);
    }

    public File getBaseFile() {
        return new File(getDirectory(), "base");
    }

    public File getBaseIndexFile() {
        return new File(getDirectory(), "base.index");
    }

    public File getLayoutFile() {
        return new File(getDirectory(), "layout");
    }

    public File getTextFile() {
        return new File(getDirectory(), "text");
    }

    public File getImageFile() {
        return new File(getDirectory(), "images");
    }

    public File getMediaFile() {
        return new File(getDirectory(), "media");
    }

    public File getLocalFile() {
        return new File(getDirectory(), "local.png");
    }

    public File getDownloadFile() {
        return new File(getDirectory(), "download.png");
    }

    public File getFile(boolean newsstand) {
        return new File(getDirectory(), newsstand ? "preview_newsstand.png" : "preview.png");
    }

    public boolean isDownloadReady() {
        return fileSize > 0 && downloadedSize >= fileSize;
    }

    public boolean isCloudOnly() {
        return downloadedSize == 0;
    }

    public int getDownloadPercent() {
        return fileSize > 0 ? (int) (downloadedSize * 100 / fileSize) : 0;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLabel() {
        return label;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isNew() {
        return !read;
    }

    public boolean isSmartCapable() {
        return smartCapable;
    }

    public boolean isSmartActive() {
        return smartActive;
    }
}
