/*
 * Binds BaseReceiver's track handling to the HTC music player package.
 */
package com.drasator.volume.receivers

class HTCReceiver : BaseReceiver("com.htc.music", "HTC Player")
