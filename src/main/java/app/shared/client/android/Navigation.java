package app.shared.client.android;

import com.bluelinelabs.conductor.Controller;

/** Which of the app's main screens is showing, and the controller that shows it. */
public class Navigation {

    public enum Screen {
        MY_LIBRARY
    }

    public Screen currentScreen;
    public Controller currentController;

    public void setCurrentScreen(Controller controller, Screen screen) {
        currentController = controller;
        currentScreen = screen;
    }
}
