package app.reader.android.core;

import androidx.appcompat.app.AppCompatActivity;

import com.bluelinelabs.conductor.Router;

/** An activity of the app: it keeps a router on which its screens and dialogs are pushed. */
public class BaseActivity extends AppCompatActivity {
    public Router router;
}
