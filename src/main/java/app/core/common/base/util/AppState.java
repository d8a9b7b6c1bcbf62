package app.core.common.base.util;

/** The state of the running app: there is one from the app's start on (App.getAppState). */
public class AppState {
}
