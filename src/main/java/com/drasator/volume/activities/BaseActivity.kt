/*
 * Shared base for the app's activities: onCreate drives subclass setup through two abstract hooks,
 * and the helpers below serve subclasses for permissions, local audio lookup, player broadcasts
 * and ads. A subclass inflates its layout in setupBindings and looks up its views in
 * initializeViews, and onCreate calls them in that order. getAllAudioFromDevice turns each
 * MediaStore audio row into an AudioFile tagged "ALL". registerReceiver attaches one receiver per
 * player family, each with its own IntentFilter, to whatever Context is passed in. The banner
 * property and showFullAds both go through the AHandler singleton, passing this activity.
 */
package com.drasator.volume.activities

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.drasator.volume.model.AudioFile
import com.drasator.volume.receivers.AmazonReceiver
import com.drasator.volume.receivers.AndroidMusicReceiver
import com.drasator.volume.receivers.HTCReceiver
import com.drasator.volume.receivers.HuaweiReceiver
import com.drasator.volume.receivers.JrtStudioReceiver
import com.drasator.volume.receivers.LGReceiver
import com.drasator.volume.receivers.MIUIReceiver
import com.drasator.volume.receivers.MusixmatchReceiver
import com.drasator.volume.receivers.MyTMusicReceiver
import com.drasator.volume.receivers.PlayerProReceiver
import com.drasator.volume.receivers.PowerAmpReceiver
import com.drasator.volume.receivers.RdioMusicReceiver
import com.drasator.volume.receivers.SEMCReceiver
import com.drasator.volume.receivers.SamsungReceiver
import com.drasator.volume.receivers.ScrobbleDroidReceiver
import com.drasator.volume.receivers.SpotifyReceiver
import com.drasator.volume.receivers.WalkmanReceiver

import engine.app.adshandler.AHandler
import engine.app.server.v2.Slave

abstract class BaseActivity : AppCompatActivity() {

    /**
     * The layout has to be set before views are looked up, so setupBindings runs first. With the
     * two calls swapped, findViewById in a subclass's initializeViews would find nothing and
     * return null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBindings()
        initializeViews()
    }

    /**
     * Runs right after super.onCreate; subclasses call setContentView here.
     */
    abstract fun setupBindings()
    /**
     * Runs right after setupBindings, so views from that layout can be found here.
     */
    abstract fun initializeViews()

    /**
     * Asks for storage, recording and audio-settings permissions in one dialog with request code
     * 100, and the answer is delivered to the activity's onRequestPermissionsResult. Only the
     * read-storage permission is checked, so if it is already granted no request is made, whatever
     * the state of the other three.
     */
    fun getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS)
            ActivityCompat.requestPermissions(this, permission, 100)
        }
    }

    /**
     * Queries the external MediaStore audio table with no selection and no sort order, so every
     * indexed track comes back in the provider's default order. A null cursor gives an empty list.
     */
    open fun getAllAudioFromDevice(context: Context): List<AudioFile> {
        val tempAudioList: MutableList<AudioFile> = ArrayList()
        // The indexes read below follow this order: 0 id, 1 artist, 2 title, 3 file path, 4
        // display name, 5 duration.
        val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION)
        val cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val audioModel = AudioFile()
                // Index 3 is DATA, the file's path on the device.
                val path = cursor.getString(3)
                audioModel.id = cursor.getInt(0)
                // The name stored is the track TITLE at index 2, not the DISPLAY_NAME file name at
                // index 4.
                audioModel.name = cursor.getString(2)
                audioModel.path = path
                // DURATION at index 5, read as an Int. MediaStore keeps it in milliseconds, so a
                // 3:30 track reads as 210000.
                audioModel.duration = cursor.getInt(5)
                // Every entry built by this query gets the same "ALL" tag.
                audioModel.type = "ALL"
                tempAudioList.add(audioModel)
            }
            // Closed once the loop has read every row. The list is returned whether or not a
            // cursor was obtained.
            cursor.close()
        }
        return tempAudioList
    }

    // Listens for track and playback broadcasts from known third-party music players
    fun registerReceiver(context: Context) {
        // Each block builds its own IntentFilter and registers a new receiver object on the given
        // context. Every call to this method therefore adds 17 more registrations.
        var iF = IntentFilter()
        iF.addAction("com.android.music.playstatechanged")
        iF.addAction("com.android.music.metachanged")
        iF.addAction("com.android.music.playbackcomplete")
        context.registerReceiver(AndroidMusicReceiver(), iF)
        // A new filter is assigned instead of adding to the old one, so each receiver only gets
        // its own actions. Reusing the previous filter would also send the earlier player's
        // broadcasts to this receiver.
        iF = IntentFilter()
        iF.addAction("com.amazon.mp3.playstatechanged")
        iF.addAction("com.amazon.mp3.metachanged")
        iF.addAction("com.amazon.mp3.playbackcomplete")
        context.registerReceiver(AmazonReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.android.mediacenter.playstatechanged")
        iF.addAction("com.android.mediacenter.metachanged")
        iF.addAction("com.android.mediacenter.playbackcomplete")
        context.registerReceiver(HuaweiReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.htc.music.playstatechanged")
        iF.addAction("com.htc.music.metachanged")
        iF.addAction("com.htc.music.playbackcomplete")
        context.registerReceiver(HTCReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.miui.player.metachanged")
        iF.addAction("com.miui.player.playstatechanged")
        iF.addAction("com.miui.player.playbackcomplete")
        context.registerReceiver(MIUIReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.jrtstudio.music.metachanged")
        iF.addAction("com.jrtstudio.music.playbackcomplete")
        iF.addAction("com.jrtstudio.music.playstatechanged")
        iF.addAction("com.jrtstudio.AnotherMusicPlayer.metachanged")
        iF.addAction("com.jrtstudio.AnotherMusicPlayer.playbackcomplete")
        iF.addAction("com.jrtstudio.AnotherMusicPlayer.playstatechanged")
        // One receiver covers two action prefixes, so broadcasts from either package name reach
        // it.
        context.registerReceiver(JrtStudioReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.lge.music.playstatechanged")
        iF.addAction("com.lge.music.metachanged")
        iF.addAction("com.lge.music.endofplayback")
        // Along with state and metadata changes, this filter also takes the musicflow control
        // actions listed here.
        iF.addAction("com.lge.media.musicflow.action.MEDIA_PLAY_PAUSE")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_PLAY")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_PAUSE")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_CLOSE")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_NEXT")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_STOP")
        iF.addAction("com.lge.media.musicflow.action.MEDIA_PRE")
        context.registerReceiver(LGReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.real.IMP.playstatechanged")
        iF.addAction("com.real.IMP.metachanged")
        iF.addAction("com.real.IMP.playbackcomplete")
        context.registerReceiver(MyTMusicReceiver(), iF)
        iF = IntentFilter()
        // These actions go to a different receiver than the music.* actions near the end of the
        // method, so the two sets of broadcasts stay apart even though they share a prefix.
        iF.addAction("com.sonyericsson.music.TRACK_COMPLETED")
        iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED")
        iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED")
        iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED")
        context.registerReceiver(WalkmanReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.maxmpz.audioplayer.playstatechanged")
        iF.addAction("com.maxmpz.audioplayer.metachanged")
        iF.addAction("com.maxmpz.audioplayer.playbackcomplete")
        context.registerReceiver(PowerAmpReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.spotify.mobile.android.metadatachanged")
        iF.addAction("com.spotify.mobile.android.playbackstatechanged")
        iF.addAction("com.spotify.mobile.android.playbackcomplete")
        iF.addAction("com.spotify.music.metadatachanged")
        iF.addAction("com.spotify.music.playbackstatechanged")
        iF.addAction("com.spotify.music.playbackcomplete")
        context.registerReceiver(SpotifyReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.musixmatch.android.lyrify.metachanged")
        iF.addAction("com.musixmatch.android.lyrify.playbackcomplete")
        iF.addAction("com.musixmatch.android.lyrify.playstatechanged")
        context.registerReceiver(MusixmatchReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.tbig.playerprotrial.metachanged")
        iF.addAction("com.tbig.playerprotrial.playbackcomplete")
        iF.addAction("com.tbig.playerprotrial.playstatechanged")
        context.registerReceiver(PlayerProReceiver(), iF)
        iF = IntentFilter()
        // Fifteen actions spread over several prefixes all go to this one receiver.
        iF.addAction("com.samsung.sec.android.metachanged")
        iF.addAction("com.samsung.sec.android.playbackcomplete")
        iF.addAction("com.samsung.sec.android.playstatechanged")
        iF.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete")
        iF.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged")
        iF.addAction("com.samsung.music.metachanged")
        iF.addAction("com.samsung.music.playbackcomplete")
        iF.addAction("com.samsung.music.playstatechanged")
        iF.addAction("com.samsung.sec.metachanged")
        iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged")
        iF.addAction("com.samsung.sec.playbackcomplete")
        iF.addAction("com.samsung.sec.playstatechanged")
        iF.addAction("com.samsung.MusicPlayer.metachanged")
        iF.addAction("com.samsung.MusicPlayer.playbackcomplete")
        iF.addAction("com.samsung.MusicPlayer.playstatechanged")
        context.registerReceiver(SamsungReceiver(), iF)
        iF = IntentFilter()
        iF.addAction("com.rdio.android.playstatechanged")
        iF.addAction("com.rdio.android.metachanged")
        context.registerReceiver(RdioMusicReceiver(), iF)
        iF = IntentFilter()
        // A single action; the receiver gets every broadcast sent under it.
        iF.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS")
        context.registerReceiver(ScrobbleDroidReceiver(), iF)
        iF = IntentFilter()
        // Same prefix as the block registered with WalkmanReceiver above, but only these five
        // actions reach this receiver.
        iF.addAction("com.sonyericsson.music.playstatechanged")
        iF.addAction("com.sonyericsson.music.playbackcomplete")
        iF.addAction("com.sonyericsson.music.metachanged")
        iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY")
        iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PAUSE")
        context.registerReceiver(SEMCReceiver(), iF)
    }

    // Footer or header banner, chosen by the server-side ETC_1 flag
    open val banner: View
        get() = if (Slave.ETC_1.equals("1", ignoreCase = true)) {
            // The flag is compared without regard to case, so only "1" picks the footer and any
            // other value falls through to the header. Because this is a getter, the flag is read
            // again on every access.
            AHandler.getInstance().getBannerFooter(this)
        } else {
            AHandler.getInstance().getBannerHeader(this)
        }

    /**
     * Forwards to the ad handler with this activity and passes isForced through unchanged. Callers
     * in these screens pass false.
     */
    open fun showFullAds(isForced: Boolean) {
        AHandler.getInstance().showFullAds(this, isForced)
    }

}
