/*
 * Binds BaseReceiver's track handling to the Spotify app package.
 */
package com.drasator.volume.receivers

class SpotifyReceiver : BaseReceiver("com.spotify.music", "Spotify Player")
