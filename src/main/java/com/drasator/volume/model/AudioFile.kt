package com.drasator.volume.model

import java.io.Serializable

/**
 * One song, album or artist row from the media store; type tells which ("ALL", "ALBUM", "ARTIST").
 */
class AudioFile : Serializable {
    var id: Int = 0
    var name: String? = null
    var path: String? = null
    var coverPath: String? = null
    var type: String? = null
    var duration: Int = 0
}
