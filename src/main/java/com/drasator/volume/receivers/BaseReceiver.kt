package com.drasator.volume.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.drasator.volume.utils.GetMusicName

/**
 * Forwards the "track" extra of player broadcasts to GetMusicName. The package name only appears
 * in the log line.
 */
abstract class BaseReceiver(var playerPackage: String, var playerName: String) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores broadcasts that lack an action or a "track" extra.
        if (intent!!.action != null && intent.getStringExtra("track") != null) {
            GetMusicName.getInstance().changeState(intent.getStringExtra("track")!!)
            println("BaseReceiver.onReceive $playerPackage ${intent.action} ${intent.getStringExtra("track")}");
        }
    }
}
