// Stand-in giving code outside Glide the app-wide connectivity receiver of Glide 4.16
// (SingletonConnectivityReceiver, package-private in com.bumptech.glide.manager): one per app,
// listening to the network while any listener is registered.
package com.bumptech.glide.manager;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ListenerRegistry {
    private final SingletonConnectivityReceiver receiver;

    private ListenerRegistry(SingletonConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    public static ListenerRegistry get(@NonNull Context context) {
        return new ListenerRegistry(SingletonConnectivityReceiver.get(context));
    }

    public void register(ConnectivityMonitor.ConnectivityListener listener) {
        receiver.register(listener);
    }

    public void unregister(ConnectivityMonitor.ConnectivityListener listener) {
        receiver.unregister(listener);
    }
}
