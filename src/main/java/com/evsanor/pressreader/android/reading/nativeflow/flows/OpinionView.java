package com.evsanor.pressreader.android.reading.nativeflow.flows;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.shared.common.base.reading.config.FlowConfig;
import app.shared.common.base.reading.flow.listeners.SmartFlowListener;
import app.shared.common.base.reading.flow.source.SmartFlowSource;

/**
 * Flow list that uses the Opinion view type. All behaviour comes from FlowBlockListView.
 */
public class OpinionView extends FlowBlockListView {

    public OpinionView(NativeSmartFlow fragment, SmartFlowListener checkListener, y0.a.a pdfDocumentController, SmartFlowSource smartFlowSource) {
        super(fragment, FlowConfig.ViewType.Opinion, checkListener, pdfDocumentController, smartFlowSource);
    }
}
