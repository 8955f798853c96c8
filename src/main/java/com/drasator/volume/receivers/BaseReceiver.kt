package com.drasator.volume.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.drasator.volume.utils.GetMusicName

/**
 * Forwards the "track" extra of player broadcasts to GetMusicName. The string field only appears
 * in the log line.
 */
abstract class BaseReceiver(var string: String, var string2: String) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores broadcasts that lack an action or a "track" extra.
        if (intent!!.action != null && intent.getStringExtra("track") != null) {
            GetMusicName.getInstance().changeState(intent.getStringExtra("track")!!)
            println("BaseReceiver.onReceive $string ${intent.action} ${intent.getStringExtra("track")}");
        }
    }
}
