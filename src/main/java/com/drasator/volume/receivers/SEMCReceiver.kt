/*
 * Binds BaseReceiver's track handling to the Sony Ericsson music package.
 */
package com.drasator.volume.receivers

class SEMCReceiver : BaseReceiver("com.sonyericsson.music", "SonyEricsson Player")
