/*
 * Binds BaseReceiver's track handling under the Walkman player label.
 */
package com.drasator.volume.receivers

class WalkmanReceiver : BaseReceiver("com.sonyericsson.music", "Walkman Sony Player")
