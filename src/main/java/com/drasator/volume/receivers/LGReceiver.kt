/*
 * Binds BaseReceiver's track handling to the LG music player package.
 */
package com.drasator.volume.receivers

class LGReceiver : BaseReceiver("com.lge.music", "LG Player")
