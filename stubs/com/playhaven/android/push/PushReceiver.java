// Stand-in for the PlayHaven push SDK's receiver: it logs the extras of each push it interprets.
package com.playhaven.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        interpretPush(intent, context);
    }

    public void interpretPush(Intent intent, Context context) {
        Log.i("PushReceiver", "interpretPush " + intent.getExtras());
    }
}
