package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.view.View;

import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import app.modules.shared.core.reading.flow.views.FlowHost;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;

/** A flow list of any mode over the source its adapter is given; searchable keeps its search box. */
public class DataProviderView extends FlowBlockListView {

    public DataProviderView(NativeSmartFlow smartFlow, Flow.Mode mode, FlowViewCallback callback, PdfDocumentController flowSource,
                            FlowHost host, boolean searchable) {
        super(smartFlow, mode, callback, flowSource, host);
        searchView.setVisibility(searchable ? View.VISIBLE : View.GONE);
    }
}
