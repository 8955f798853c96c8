/*
 * Binds BaseReceiver's track handling to the com.real.IMP player package.
 */
package com.drasator.volume.receivers

class MyTMusicReceiver : BaseReceiver("com.real.IMP", "MyTouch Player")
