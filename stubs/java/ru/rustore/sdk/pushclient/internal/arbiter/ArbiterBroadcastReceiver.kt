// Stand-in for the RuStore push SDK (ru.rustore.sdk:pushclient), which no registry serves: the
// receiver through which push host apps agree on a master host. There are no other hosts here,
// so a broadcast is received and ignored.
package ru.rustore.sdk.pushclient.internal.arbiter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ArbiterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
