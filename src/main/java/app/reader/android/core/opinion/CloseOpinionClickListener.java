package app.reader.android.core.opinion;

import android.os.Handler;
import android.view.View;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

/** The opinion form's back button: drops the form and anything it had sent to the flow. */
public class CloseOpinionClickListener implements View.OnClickListener {
    private final CreateOpinionView opinionView;
    private final NativeSmartFlow flow;
    private final Handler handler;

    public CloseOpinionClickListener(CreateOpinionView opinionView, NativeSmartFlow flow, Handler handler) {
        this.opinionView = opinionView;
        this.flow = flow;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.removeMessages(100006);
        flow.removeView(opinionView);
    }
}
