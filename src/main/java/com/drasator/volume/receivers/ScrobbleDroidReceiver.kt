/*
 * Binds BaseReceiver's track handling to the ScrobbleDroid scrobbler package.
 */
package com.drasator.volume.receivers

class ScrobbleDroidReceiver : BaseReceiver("net.jjc1138.android.scrobbler", "ScrobbleDroid Player")
