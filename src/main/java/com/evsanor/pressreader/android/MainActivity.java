package com.evsanor.pressreader.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

import java.util.List;

import app.reader.android.core.BaseActivity;
import app.shared.client.android.viewcontroller.BaseMyLibraryViewController;

/**
 * The app's start: under the action bar, a Conductor router whose first screen is My Library,
 * opened with the launch intent (its extras: issue_id opens that issue of the library,
 * new_order_cid with new_order_date downloads an issue, reloadCatalog reloads the catalog).
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.controller_container);
        setContentView(container);
        router = Conductor.attachRouter(this, container, savedInstanceState);
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new MyLibraryViewController(getIntent())));
        }
    }

    @Override
    public void onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed();
        }
    }

    /** The screen on top hears the results of the screens it started (its article view's sign-in). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<RouterTransaction> backstack = router.getBackstack();
        if (!backstack.isEmpty()) {
            backstack.get(backstack.size() - 1).controller().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The screen on top hears the keys first (the menu key opens My Library's view menu). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<RouterTransaction> backstack = router.getBackstack();
        Controller top = backstack.isEmpty() ? null : backstack.get(backstack.size() - 1).controller();
        if (top instanceof BaseMyLibraryViewController && ((BaseMyLibraryViewController) top).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
