package app.modules.shared.core.services.events;

/** The user finished choosing what the home feed shows. */
public class PersonalizationEvent {
}
