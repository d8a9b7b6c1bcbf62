package app.shared.client.android.viewcontroller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.Controller;

import app.reader.android.core.BaseActivity;

/**
 * A main screen of the app on Conductor: a controller of the activity's router that also hears the
 * activity's keys and configuration changes.
 */
public abstract class BaseMyLibraryViewController extends Controller {

    public BaseMyLibraryViewController(@Nullable Bundle args) {
        super(args);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        return onCreateView(inflater, container);
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** What the screen was opened with (the launch intent), or null. */
    public Object getInitialArg() {
        return null;
    }

    /** A key the activity got; true when the screen used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
