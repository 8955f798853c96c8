/*
 * Binds BaseReceiver's track handling to the Samsung music player package.
 */
package com.drasator.volume.receivers

class SamsungReceiver : BaseReceiver("com.samsung.music", "Samsung Player")
