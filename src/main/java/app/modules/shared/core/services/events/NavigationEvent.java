package app.modules.shared.core.services.events;

/** Asks the screen around the flow to show another view of the issue, or the radio. */
public class NavigationEvent {
    public enum Target {
        PageSlider,
        Radio,
        PageView,
        Title,
        SetCurrentPage
    }

    public final Target target;
    /** The view it came from, or what the target is to show. */
    public final Object data;

    public NavigationEvent(Target target) {
        this(target, null);
    }

    public NavigationEvent(Target target, Object data) {
        this.target = target;
        this.data = data;
    }
}
