/*
 * Binds BaseReceiver's track handling to the Rdio player package.
 */
package com.drasator.volume.receivers

class RdioMusicReceiver : BaseReceiver("com.rdio.android", "Rdio Player")
