/*
 * Callbacks for a VolumeCircle's progress changes and for touch tracking starting and stopping.
 */
package com.drasator.volume.listeners

import com.drasator.volume.utils.VolumeCircle

interface OnVolumeChangeListener {
    fun onProgressChanged(volumeCircle: VolumeCircle, progress: Int)
    fun onStartTrackingTouch(volumeCircle: VolumeCircle)
    fun onStopTrackingTouch(volumeCircle: VolumeCircle)
}
