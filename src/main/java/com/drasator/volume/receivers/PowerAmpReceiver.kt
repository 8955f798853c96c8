/*
 * Binds BaseReceiver's track handling to the PowerAmp player package.
 */
package com.drasator.volume.receivers

class PowerAmpReceiver : BaseReceiver("com.maxmpz.audioplayer", "PowerAmp Player")
