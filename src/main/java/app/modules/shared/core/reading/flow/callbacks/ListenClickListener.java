/*
 * A MenuItem2 click listener for the flow's menu. It dismisses the open popup, if any, then posts
 * a Radio NavigationEvent on the EventBus carrying the articles loaded in the list's adapter.
 */
package app.modules.shared.core.reading.flow.callbacks;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.util.EventBus;

import java.util.ArrayList;

import app.core.shared.common.widget.menu.MenuItem2;
import app.modules.shared.core.services.events.NavigationEvent;

/** The flow menu's listen item: asks for the radio with the list's articles. */
public class ListenClickListener implements MenuItem2.ClickListener {
    private final FlowBlockListView view;

    public ListenClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View itemView, MenuItem2 item, int position) {
        if (view.popupMenu != null) {
            view.popupMenu.dismiss();
        }
        // The articles are copied into a new list, so the event does not hold the source's own
        // list. With no adapter yet, the event carries an empty list.
        EventBus.instance.subject.onNext(new NavigationEvent(NavigationEvent.Target.Radio,
                view.adapter != null ? new ArrayList<>(view.adapter.source.articles) : new ArrayList<>()));
    }
}
