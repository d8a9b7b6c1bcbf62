/*
 * Shows a flow as a block list in Search mode; the constructor only passes its arguments to the
 * base class together with Flow.Mode.Search and adds no behaviour of its own.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.modules.shared.core.reading.flow.views.FlowHost;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

public class SearchResultsView extends FlowBlockListView {
    public SearchResultsView(NativeSmartFlow fragment, FlowViewCallback checkListener, PdfDocumentController pdfDocumentController, FlowHost smartFlowSource) {
        super(fragment, Flow.Mode.Search, checkListener, pdfDocumentController, smartFlowSource);
    }
}
