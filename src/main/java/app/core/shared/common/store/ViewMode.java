package app.core.shared.common.store;

/**
 * How issue tiles are laid out.
 */
public enum ViewMode {
    List,
    GridSmall,
    Grid,
    Newsstand
}
