/*
 * Binds BaseReceiver's track handling to the stock Android music player.
 */
package com.drasator.volume.receivers

class AndroidMusicReceiver : BaseReceiver("com.android.music", "Android Music Player")
