package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import java.io.InputStream;

import app.shared.common.base.Ids;
import app.shared.common.base.Menus;
import app.shared.common.base.data.Clock;
import app.shared.common.base.data.logging.AppLog;
import app.shared.common.base.data.utils.DeviceUtils;
import app.shared.common.base.reading.config.FlowConfig;
import app.shared.common.base.reading.flow.listeners.SmartFlowListener;
import app.shared.common.base.reading.flow.source.SmartFlowSource;

import w0.b.q.y;

import z0.b.a0;

/**
 * Profile flow view with a change-cover button that uploads a picked image as the channel
 * background.
 */
public class ProfileView extends FlowBlockListView {

    public final View changeCoverButton;
    public final ProgressBar progressBar;
    public boolean editable;

    public ProfileView(NativeSmartFlow fragment, SmartFlowListener checkListener, y0.a.a pdfDocumentController, SmartFlowSource smartFlowSource) {
        super(fragment, FlowConfig.ViewType.Profile, checkListener, pdfDocumentController, smartFlowSource);

        changeCoverButton = findViewById(Ids.change_cover);

        // editable is still false here because nothing has set it, so the button always starts
        // hidden.
        changeCoverButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        changeCoverButton.setOnClickListener(view -> {
            y popupMenu = new y(getContext(), changeCoverButton);
            new w0.b.p.g(popupMenu.a_5).inflate(Menus.accounts_pick_photo, popupMenu.b);
            // Every menu item is reported as handled, even one that is neither camera nor gallery.
            popupMenu.d = menuItem -> {
                if (menuItem.getItemId() == Ids.menu_photo) {
                    flowListener.openCamera();
                } else if (menuItem.getItemId() == Ids.menu_gallery) {
                    flowListener.openGallery();
                }
                return true;
            };

            popupMenu.a();
        });

        progressBar = (ProgressBar) findViewById(Ids.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean canListen() {
        return false;
    }

    /**
     * The progress bar and the change-cover button are never visible together. Turning loading off
     * shows the button whatever editable says.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        changeCoverButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void uploadImage(Uri uri) {
        setLoading(true);
        InputStream stream = null;
        try {
            stream = getContext().getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            AppLog.instance.error("NativeSmartFlow", e.getMessage());
        }

        if (stream != null) {
            Service service = Clock.currentService();
            // Placement of the cover image: scale and offset
            JsonObject filter = new JsonObject();
            filter.addProperty("scale", 17);
            JsonObject translate = new JsonObject();
            translate.addProperty("x", 0);
            translate.addProperty("y", 0);
            filter.add("translate", translate);
            // The lambda needs an effectively final copy because stream is assigned twice.
            InputStream finalStream = stream;
            // The file is uploaded first, then the image settings are saved with the upload
            // result. An error anywhere in the chain hides the progress bar.
            disposables.c(DeviceUtils.uploadFile(service, "channel-bg-images", "image/jpeg", stream, null).a((z0.b.e0.h<String, a0>) result -> {
                return DeviceUtils.saveImageSettings(finalStream, service, filter, result);
            }).d(DeviceUtils::extractResult).a(z0.b.c0.a.a.a()).a(s -> {
            }, e -> {
                setLoading(false);
                e.printStackTrace();
            }));
        }
    }
}
