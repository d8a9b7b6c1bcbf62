package app.modules.shared.core.prompts;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;

import java.util.HashSet;
import java.util.Set;

/** Offers to make a screen the one the app opens on; each screen's offer is made once. */
public class DestinationPrompt {
    public static final Registry registry = new Registry();
    private final Context context;

    public DestinationPrompt(Context context) {
        this.context = context;
    }

    public void show(Activity activity, String key) {
        registry.pending.remove(key);
        new AlertDialog.Builder(activity).setMessage(R.string.destination_prompt)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        App.instance.getSettings().preferences.edit().putString("start_destination", key).apply())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The screens whose offer is still to be made. */
    public static class Registry {
        final Set<String> pending = new HashSet<>();

        public void setPending(String key) {
            pending.add(key);
        }

        public boolean isPending(String key) {
            return pending.contains(key);
        }
    }
}
