/*
 * Binds BaseReceiver's track handling to Amazon Music's package string.
 */
package com.drasator.volume.receivers

class AmazonReceiver : BaseReceiver("(com.amazon.mp3", "Amazon Music")
