package app.core.shared.common.store;

/** A page of the store that a title names. */
public interface LocalStoreView {
    String getTitle();
}
