package com.evsanor.pressreader.android.reading.nativeflow.flows;

import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.core.shared.common.util.device.DeviceUtils;
import app.modules.shared.core.reading.flow.views.FlowHost;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;

/** The articles of a category of the feed; a followed interest shows its name in a large head. */
public class CategoryView extends FlowBlockListView {
    public boolean interestMode;
    /** How far the interest's name stands in from the left, past the back icon. */
    public float titleOffset = DeviceUtils.dpToPx(56);

    public CategoryView(NativeSmartFlow smartFlow, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host) {
        super(smartFlow, Flow.Mode.Category, callback, flowSource, host);
    }

    public void reload() {
        adapter.notifyDataSetChanged();
    }
}
