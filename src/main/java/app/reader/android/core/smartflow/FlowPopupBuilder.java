/*
 * Collects what a FlowPopup needs and passes itself to the popup's constructor, which copies each
 * field once; only the activity is required, and fields left null stay null in the popup.
 */
package app.reader.android.core.smartflow;

import android.app.Activity;

import com.evsanor.pressreader.android.core.Service;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.FlowPopupHandler;

/** Makes a FlowPopup over an activity. */
public class FlowPopupBuilder {
    final Activity activity;
    public Service service;
    public FlowViewHolderHandler holderHandler;
    public Flow.Mode mode;
    public FlowPopupHandler handler;

    public FlowPopupBuilder(Activity activity) {
        this.activity = activity;
    }

    public FlowPopup build() {
        return new FlowPopup(this);
    }
}
