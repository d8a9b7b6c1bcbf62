package app.core.base.common.library;

public class ViewOptions {
    /** Whether tiles show their extras: the highlight mark and the file size. */
    public boolean showExtras;
}
