/*
 * Handles the opinion form's publish button: each click calls publish on the add-opinion view and
 * does nothing else.
 */
package app.reader.android.core.opinion;

import android.view.View;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddOpinionView;

/** The opinion form's publish button. */
public class PublishOpinionClickListener implements View.OnClickListener {
    private final CreateOpinionView opinionView;
    private final AddOpinionView addOpinionView;

    public PublishOpinionClickListener(CreateOpinionView opinionView, AddOpinionView addOpinionView) {
        this.opinionView = opinionView;
        this.addOpinionView = addOpinionView;
    }

    @Override
    public void onClick(View v) {
        // Publishing is left to the add-opinion view; this listener neither closes the form nor
        // sends anything to the flow.
        addOpinionView.publish();
    }
}
