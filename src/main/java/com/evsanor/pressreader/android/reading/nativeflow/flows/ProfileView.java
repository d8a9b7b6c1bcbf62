/*
 * Shows the Profile flow as a block list with a cover-change button and a white progress spinner
 * that take turns on screen. Tapping the button opens a popup menu whose photo and gallery items
 * call onTakePhoto or onPickImage on the callback. The image chosen then comes back through
 * uploadImage. That method opens the URI as a stream, uploads it as a JPEG and then saves image
 * settings with the upload result, keeping the spinner up until the chain succeeds or fails.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import java.io.InputStream;

import app.modules.shared.core.Ids;
import app.shared.common.base.Menus;
import com.evsanor.pressreader.android.core.Clock;
import app.client.android.shared.core.logging.Logger;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.modules.shared.core.reading.flow.views.FlowHost;

import com.evsanor.pressreader.android.reading.PdfDocumentController;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

public class ProfileView extends FlowBlockListView {

    public final View changeCoverButton;
    public final ProgressBar progressBar;
    /**
     * Still false when the constructor reads it, so the cover button starts hidden.
     */
    public boolean editable;

    public ProfileView(NativeSmartFlow fragment, FlowViewCallback checkListener, PdfDocumentController pdfDocumentController, FlowHost smartFlowSource) {
        super(fragment, Flow.Mode.Profile, checkListener, pdfDocumentController, smartFlowSource);

        changeCoverButton = findViewById(Ids.change_cover);

        changeCoverButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        changeCoverButton.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), changeCoverButton);
            new SupportMenuInflater(getContext()).inflate(Menus.accounts_pick_photo, popupMenu.getMenu());
            // Returns true for every item, so the click counts as handled even when the ID matches
            // neither entry.
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == Ids.menu_photo) {
                    callback.onTakePhoto();
                } else if (menuItem.getItemId() == Ids.menu_gallery) {
                    callback.onPickImage();
                }
                return true;
            });

            popupMenu.show();
        });

        progressBar = (ProgressBar) findViewById(Ids.progress);
        // SRC_IN keeps the spinner's shape and alpha but paints it white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean canListen() {
        return false;
    }

    /**
     * The spinner and the button are never shown together: true shows the spinner and hides the
     * button, and false does the reverse.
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
            Logger.instance.error("NativeSmartFlow", e.getMessage());
            setLoading(false);
        }

        if (stream != null) {
            Service service = Clock.getCurrentService();
            // Placement of the cover image: scale and offset
            JsonObject filter = new JsonObject();
            // The finished object is {"scale":17,"translate":{"x":0,"y":0}}.
            filter.addProperty("scale", 17);
            JsonObject translate = new JsonObject();
            translate.addProperty("x", 0);
            translate.addProperty("y", 0);
            filter.add("translate", translate);
            // A copy is needed because stream is reassigned above, and a lambda may only capture
            // an effectively final local.
            InputStream finalStream = stream;
            // The file is uploaded first, then the image settings are saved with the upload
            // result. The progress bar is hidden when the chain ends, saved or failed.
            disposables.add(DeviceUtils.uploadFile(service, "channel-bg-images", "image/jpeg", stream, null).flatMap((Function<String, SingleSource<String>>) result -> {
                return DeviceUtils.saveImageSettings(finalStream, service, filter, result);
            }).map(DeviceUtils::extractResult).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                setLoading(false);
            }, e -> {
                setLoading(false);
                e.printStackTrace();
            }));
        }
    }
}
