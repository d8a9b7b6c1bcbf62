/*
 * Turns connectivity broadcasts into a stream of online flags. Each subscription registers its own
 * receiver and removes it when disposed. Each broadcast emits a value from DeviceUtils.isOnline(),
 * so the same value can arrive twice in a row.
 */
package app.platform.network.connectivity.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evsanor.pressreader.android.app.App;

import app.core.shared.common.util.device.DeviceUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** Tells whether the device is online each time its connectivity changes. */
public final class ConnectivityObserver {

    /** The consumer hears each change on the main thread until the subscription is disposed. */
    public static Disposable subscribe(Consumer<Boolean> consumer) {
        return Observable.<Boolean>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The value comes from DeviceUtils when the broadcast arrives, not from the
                    // intent itself.
                    emitter.onNext(DeviceUtils.isOnline());
                }
            };
            App.instance.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Disposing the returned Disposable runs this, so the receiver is unregistered exactly
            // when the subscription ends.
            emitter.setCancellable(() -> App.instance.context.unregisterReceiver(receiver));
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }
}
