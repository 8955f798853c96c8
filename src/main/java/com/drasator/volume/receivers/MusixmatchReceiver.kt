/*
 * Binds BaseReceiver's track handling to the Musixmatch lyrics app package.
 */
package com.drasator.volume.receivers

class MusixmatchReceiver : BaseReceiver("com.musixmatch.android.lyrify", "MusiXmatch Player")
