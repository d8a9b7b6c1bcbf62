/*
 * A Conductor controller whose view is a plain TextView showing the name of the service manager's
 * current service; the Bundle is only handed to the base Controller.
 */
package app.reader.client.core.home.screens.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.evsanor.pressreader.android.app.App;

/** A service's screen: its name, for the service the bundle's "service_id" names. */
public class ServiceScreen extends Controller {

    /**
     * Conductor recreates controllers through this Bundle constructor.
     */
    public ServiceScreen(Bundle args) {
        super(args);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedViewState) {
        TextView view = new TextView(container.getContext());
        view.setText(App.instance.getServiceManager().current.name);
        return view;
    }
}
