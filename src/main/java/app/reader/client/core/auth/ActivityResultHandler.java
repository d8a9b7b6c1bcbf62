package app.reader.client.core.auth;

import android.content.Intent;

/** Takes the result of a sign-in the HTML view started. */
public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
