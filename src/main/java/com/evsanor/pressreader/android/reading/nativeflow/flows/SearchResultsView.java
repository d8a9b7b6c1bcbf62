package com.evsanor.pressreader.android.reading.nativeflow.flows;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.shared.common.base.reading.config.FlowConfig;
import app.shared.common.base.reading.flow.listeners.SmartFlowListener;
import app.shared.common.base.reading.flow.source.SmartFlowSource;

/**
 * Flow list that uses the Search view type. All behaviour comes from FlowBlockListView.
 */
public class SearchResultsView extends FlowBlockListView {
    public SearchResultsView(NativeSmartFlow fragment, SmartFlowListener checkListener, y0.a.a pdfDocumentController, SmartFlowSource smartFlowSource) {
        super(fragment, FlowConfig.ViewType.Search, checkListener, pdfDocumentController, smartFlowSource);
    }
}
