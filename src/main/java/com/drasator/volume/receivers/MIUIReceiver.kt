/*
 * Binds BaseReceiver's track handling to the MIUI player package.
 */
package com.drasator.volume.receivers

class MIUIReceiver : BaseReceiver("com.miui.player", "MIUI Player")
