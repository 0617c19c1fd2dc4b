// Stand-in for Amazon Device Messaging's receiver: it hands each ADM broadcast to the handler
// service that it was made with.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerService;

    public ADMMessageReceiver(Class<?> handlerService) {
        this.handlerService = handlerService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, handlerService));
    }
}
