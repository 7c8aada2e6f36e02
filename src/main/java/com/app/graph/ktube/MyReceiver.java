/*
 * Logs an error-level "AlarmLog" entry with the current date and time each time a broadcast
 * reaches it.
 */
package com.app.graph.ktube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("AlarmLog", "Alarm!!!!" + new Date().toString());
        }



    }
