package app.reader.android.core.opinion;

import android.os.Handler;
import android.os.Message;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

/** A created opinion closes its form and is sent to the flow, which shows it (message 100006). */
public class CreateOpinionListener {
    private final CreateOpinionView opinionView;
    private final Handler handler;
    private final NativeSmartFlow flow;

    public CreateOpinionListener(CreateOpinionView opinionView, Handler handler, NativeSmartFlow flow) {
        this.opinionView = opinionView;
        this.handler = handler;
        this.flow = flow;
    }

    public void onOpinionCreated(OpinionItem opinion) {
        flow.removeView(opinionView);
        handler.sendMessage(Message.obtain(handler, 100006, opinion));
    }
}
