package app.shared.client.android.view;

/**
 * A web page shown in a dialog. My Library keeps a field of this type and clears it when its view
 * goes; nothing in the app opens such a dialog, so the type has no members.
 */
public class WebViewDialogController {
}
