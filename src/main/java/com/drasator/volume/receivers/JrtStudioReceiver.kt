/*
 * Binds BaseReceiver's track handling to the JRT Studio player package.
 */
package com.drasator.volume.receivers

class JrtStudioReceiver : BaseReceiver("com.jrtstudio.music", "Player Blue Note")
