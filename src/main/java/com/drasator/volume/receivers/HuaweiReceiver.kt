/*
 * Binds BaseReceiver's track handling to the Huawei media center package.
 */
package com.drasator.volume.receivers

class HuaweiReceiver : BaseReceiver("com.android.mediacenter", "Huawei Music Player")
