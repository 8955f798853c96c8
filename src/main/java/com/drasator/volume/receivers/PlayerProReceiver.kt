/*
 * Binds BaseReceiver's track handling to the PlayerPro trial package.
 */
package com.drasator.volume.receivers

class PlayerProReceiver : BaseReceiver("com.tbig.playerprotrial", "PlayerPro")
