/*
 * Runs the main screen, where two dials set the music stream volume and a bass boost, and a small
 * player plays songs from a device list. The dials report through onProgressChanged: the volume
 * dial is scaled onto the AudioManager's STREAM_MUSIC index, and the boost dial drives a BassBoost
 * bound to the activity's own MediaPlayer session. Songs come from the launch intent's "fileName"
 * extra or from MusicActivity's result, and are then stepped by index through audioFiles. The
 * play, next and previous buttons also send media key events, so another app's player reacts too.
 * The ChangeUI and GetMusicName singletons push play state and song titles back in, and
 * mUpdateTimeTask keeps the seek bar in step every 100 ms until onDestroy removes it and releases
 * the player and the boost.
 */
package com.drasator.volume.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.airbnb.lottie.LottieAnimationView
import com.drasator.volume.R
import com.drasator.volume.engine.AppMapperConstant
import com.drasator.volume.engine.TransLaunchFullAdsActivity
import com.drasator.volume.listeners.OnVolumeChangeListener
import com.drasator.volume.model.AudioFile
import com.drasator.volume.services.MyMusicService
import com.drasator.volume.utils.AppUtils
import com.drasator.volume.utils.ChangeUI
import com.drasator.volume.utils.GetMusicName
import com.drasator.volume.utils.VolumeCircle

import engine.app.adshandler.AHandler
import engine.app.adshandler.PromptHander
import engine.app.inapp.InAppUpdateManager
import engine.app.listener.InAppUpdateListener
import engine.app.serviceprovider.Utils

import java.io.File
import java.io.IOException

class MainActivity : BaseActivity(), OnVolumeChangeListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, InAppUpdateListener, ChangeUI.OnCustomStateListener {
    /**
     * Both dials report to this activity, and onProgressChanged tells them apart by view id, so
     * the two must keep different ids.
     */
    private lateinit var boostBtn: VolumeCircle
    private lateinit var volumeBtn: VolumeCircle
    private lateinit var mAudioManager: AudioManager
    /**
     * The only MediaPlayer the activity creates; initPlayer copies it into mp, so the boost and
     * local playback share one audio session.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Created on mediaPlayer's session id in initializeViews with priority 0, and released in
     * onDestroy.
     */
    private lateinit var bassBoost: BassBoost
    /**
     * Highest STREAM_MUSIC index, read once in initializeViews; every conversion between dial
     * steps and stream index divides or multiplies by it.
     */
    private var maxVolume = 0
    private lateinit var playerButton: ImageView
    /**
     * Non-null from initPlayer onward, and the same object as mediaPlayer; the handlers below rely
     * on that and use mp!! freely.
     */
    private var mp: MediaPlayer? = null
    private lateinit var seekBar: SeekBar
    /**
     * Carries mUpdateTimeTask on the main thread, so the task may touch views directly.
     */
    private var mMusicHandler = Handler()
    /**
     * An empty value means no local title is known, which stateChanged uses to show a generic
     * "song is playing" label.
     */
    private var songName = ""
    /**
     * Index into audioFiles of the local song; -1 means none was picked from the list, and
     * playSong ignores negative indexes.
     */
    private var currentSongIndex = -1
    private lateinit var musicName: TextView
    private var animationView: LottieAnimationView? = null
    private var audioFiles: List<AudioFile> = ArrayList()
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch on a dial, so vibration
     * happens only while a finger drags a dial.
     */
    private var vibBol = false
    /**
     * Parallel to txtArrayList: entry i of each list belongs to the same preset, and the highlight
     * loops index both lists with one i.
     */
    private var btnArrayList: ArrayList<ImageView>? = null
    private var txtArrayList: ArrayList<TextView>? = null
    private var norTxt: TextView? = null
    private var hundredTxt: TextView? = null
    private var oneThreeTxt: TextView? = null
    private var oneSixTxt: TextView? = null
    private var muteTxt: TextView? = null
    private var muteImg: ImageView? = null
    private var normalImg: ImageView? = null
    private var hundredImg: ImageView? = null
    private var oneThreeImg: ImageView? = null
    private var oneSixImg: ImageView? = null
    private var txtMax: TextView? = null
    private var ivMax: ImageView? = null
    private var layoutFirst: RelativeLayout? = null
    private var layoutAll: RelativeLayout? = null
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var inAppUpdateManager: InAppUpdateManager

    /**
     * Only inflates the layout; the views are looked up in initializeViews.
     */
    override fun setupBindings() {
        setContentView(R.layout.activity_main)
    }

    /**
     * Wires every control on the screen in one pass. The player and boost are made first, the
     * preset lists are filled before the first highlight, the dials are seeded before their
     * listeners are attached, and initPlayer runs after the seek bar's surroundings exist. Banner
     * and update checks come last.
     */
    override fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        drawerLayout = findViewById(R.id.drawer_layout)
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        mAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The session id read next belongs to this player, so the boost affects only audio played
        // through it.
        mediaPlayer = MediaPlayer()
        val audioSessionId = mediaPlayer.audioSessionId
        bassBoost = BassBoost(0, audioSessionId)
        bassBoost.enabled = true
        // Asks for storage access; the answer arrives in onRequestPermissionsResult under request
        // code 100.
        getPermission()
        // Guarded so that repeated calls keep one list instead of replacing it.
        if (btnArrayList == null) {
            btnArrayList = ArrayList()
        }
        if (txtArrayList == null) {
            txtArrayList = ArrayList()
        }
        norTxt = findViewById(R.id.nor_txt)
        hundredTxt = findViewById(R.id.hund_txt)
        oneThreeTxt = findViewById(R.id.one_three_txt)
        oneSixTxt = findViewById(R.id.one_six_txt)
        txtMax = findViewById(R.id.txt_max)
        muteTxt = findViewById(R.id.mute_txt)
        muteImg = findViewById(R.id.mute_img)
        normalImg = findViewById(R.id.normal_img)
        hundredImg = findViewById(R.id.hundred_img)
        oneThreeImg = findViewById(R.id.one_three_img)
        oneSixImg = findViewById(R.id.one_six_img)
        ivMax = findViewById(R.id.iv_max)
        playerButton = findViewById(R.id.play_pause)
        musicName = findViewById(R.id.musicName)
        animationView = findViewById(R.id.animationView)
        boostBtn = findViewById(R.id.boostBtn)
        volumeBtn = findViewById(R.id.volumeBtn)
        layoutFirst = findViewById(R.id.layout_first)
        layoutAll = findViewById(R.id.layout_all)
        // The add order fixes the index pairing with txtArrayList, so a new preset must be added
        // to both lists at the same position.
        btnArrayList!!.add(normalImg!!)
        btnArrayList!!.add(hundredImg!!)
        btnArrayList!!.add(oneThreeImg!!)
        btnArrayList!!.add(oneSixImg!!)
        txtArrayList!!.add(norTxt!!)
        txtArrayList!!.add(hundredTxt!!)
        txtArrayList!!.add(oneThreeTxt!!)
        txtArrayList!!.add(oneSixTxt!!)
        // The normal preset starts highlighted, whatever the real stream volume is.
        getViewOption(normalImg!!, norTxt!!)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerReceiver(this)
        }
        // The service is stopped again in onDestroy, so it runs only while this activity exists.
        startService(Intent(this, MyMusicService::class.java))
        // Each title pushed by GetMusicName replaces songName and is shown at once, so a later
        // stateChanged call keeps showing it.
        GetMusicName.getInstance().setListener(object : GetMusicName.OnCustomStateListener {
            override fun stateChanged() {
                songName = GetMusicName.getInstance().state
                musicName.text = songName
            }
        })
        // Play state changes from elsewhere arrive in stateChanged below.
        ChangeUI.getInstance().setListener(this)
        // The boost starts at zero each time the screen is built, while the volume dial reflects
        // the current stream level.
        boostBtn.setProgress(0)
        boostBtn.setOnVolumeChangeListener(this)
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The volume dial starts at the stream's current index, scaled to the dial's 25 steps.
        volumeBtn.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VolumeCircle.MAX / maxVolume)
        volumeBtn.setOnVolumeChangeListener(this)
        // Mute shows zero on both dials and highlights only the mute option.
        findViewById<RelativeLayout>(R.id.btnMute).setOnClickListener {
            volumeBtn.setProgress(0)
            boostBtn.setProgress(0)
            muteVolPerform()
        }
        // Normal is a fixed dial step of 13, not a fixed stream index; with a MAX of 25 and a
        // maxVolume of 15 it maps to 13*15/25 = 7 by integer division.
        findViewById<RelativeLayout>(R.id.btnNormal).setOnClickListener {
            volumeBtn.setProgress(13)
            boostBtn.setProgress(0)
            getViewOptionInactive(btnArrayList!!, normalImg!!.id, txtArrayList!!)
        }
        findViewById<RelativeLayout>(R.id.btnFull).setOnClickListener {
            volumeBtn.setProgress(VolumeCircle.MAX)
            boostBtn.setProgress(0)
            fullVolPerform()
        }
        // These three presets all put the stream at its maximum and differ only in boost step: 7,
        // 13 and MAX.
        findViewById<RelativeLayout>(R.id.btn1).setOnClickListener {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            boostBtn.setProgress(7)
            volumeBtn.setProgress(VolumeCircle.MAX)
            getViewOptionInactive(btnArrayList!!, hundredImg!!.id, txtArrayList!!)
        }
        findViewById<RelativeLayout>(R.id.btn2).setOnClickListener {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            volumeBtn.setProgress(VolumeCircle.MAX)
            boostBtn.setProgress(13)
            getViewOptionInactive(btnArrayList!!, oneThreeImg!!.id, txtArrayList!!)
        }
        findViewById<RelativeLayout>(R.id.btn3).setOnClickListener {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            volumeBtn.setProgress(VolumeCircle.MAX)
            boostBtn.setProgress(VolumeCircle.MAX)
            getViewOptionInactive(btnArrayList!!, oneSixImg!!.id, txtArrayList!!)
        }
        // Does two things: sends a pause or play key to whatever player holds media focus, then
        // toggles the local player. The local toggle runs last, so its selected state wins the
        // button.
        playerButton.setOnClickListener {
            if (mAudioManager.isMusicActive) {
                it.isSelected = false
                val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
                mAudioManager.dispatchMediaKeyEvent(eventDown)
            } else {
                it.isSelected = true
                val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
                mAudioManager.dispatchMediaKeyEvent(eventDown)
            }
            // The local player is toggled even when the key above already paused or started
            // another app's playback.
            if (isMPlaying) {
                mp!!.pause()
                it.isSelected = false
            } else {
                // With no local song loaded the player is idle, and start throws.
                try {
                    mp!!.start()
                    it.isSelected = true
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        // Sends both key halves so another player sees a complete press; the local list advances
        // only if the local player is playing.
        findViewById<ImageView>(R.id.next).setOnClickListener {
            val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
            mAudioManager.dispatchMediaKeyEvent(eventDown)
            val eventUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)
            mAudioManager.dispatchMediaKeyEvent(eventUp)
            if (isMPlaying) {
                playNext()
            }
        }
        findViewById<ImageView>(R.id.previous).setOnClickListener {
            val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            mAudioManager.dispatchMediaKeyEvent(eventDown)
            val eventUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            mAudioManager.dispatchMediaKeyEvent(eventUp)
            if (isMPlaying) {
                playPrevious()
            }
        }
        // Opens the song picker under request code 101, which onActivityResult handles.
        findViewById<Button>(R.id.btnChange).setOnClickListener(View.OnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_BROWSE")
            startActivityForResult(Intent(this@MainActivity, MusicActivity::class.java), 101)
            showFullAds(false)
        })
        findViewById<Button>(R.id.btnChange_first).setOnClickListener(View.OnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_BROWSE")
            startActivityForResult(Intent(this@MainActivity, MusicActivity::class.java), 101)
            showFullAds(false)
        })
        // Runs after the boost exists, because mp becomes the same player the boost is bound to.
        initPlayer()
        initNavigation()
        inAppUpdateManager = InAppUpdateManager(this)
        inAppUpdateManager.checkForAppUpdate(this)
        // May open the picker at once, so it runs after all views and listeners are in place.
        handleMapper()
        findViewById<LinearLayout>(R.id.bannerAds).addView(banner)
    }

    /**
     * Checks the update state again on each return to the screen, as an update flow may have run
     * in between.
     */
    override fun onResume() {
        super.onResume()
        inAppUpdateManager.checkNewAppVersionState()
    }

    /**
     * Receives the play state from ChangeUI. When it is false, the screen shows browse and "no
     * songs". When it is true, it shows either songName or a generic "song is playing" label, and
     * reveals the full layout.
     */
    override fun stateChanged() {
        val callStateChange = ChangeUI.getInstance().state
        playerButton.isSelected = callStateChange
        if (!callStateChange) {
            val btn_change = findViewById<Button>(R.id.btnChange)
            btn_change.text = getString(R.string.browse)
            musicName.text = getString(R.string.no_songs)
            animationView?.pauseAnimation()
        } else {
            // No local title and no local playback means the music comes from another app, so no
            // name is available.
            if (songName == "" && !isMPlaying) {
                val btn_change = findViewById<Button>(R.id.btnChange)
                btn_change.text = getString(R.string.change)
                musicName.text = getString(R.string.song_is_playing)
            } else {
                val btn_change = findViewById<Button>(R.id.btnChange)
                btn_change.text = getString(R.string.change)
                musicName.text = songName
            }
            animationView?.playAnimation()
            // Only this branch switches the layouts, so after the first true state the full layout
            // stays visible.
            layoutFirst?.visibility = View.GONE
            layoutAll?.visibility = View.VISIBLE
        }
    }

    /**
     * Handles only request code 100, and checks only the first result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("MainActivity.onRequestPermissionsResult")
            } else {
                // permission is denied, so explain why it is needed and ask again
                val builder = AlertDialog.Builder(this)
                // A positive answer asks again with code 100 and comes back into this method; a
                // negative answer closes the activity.
                builder.setTitle(resources.getString(R.string.requried_permission))
                builder.setMessage(resources.getString(R.string.allow_permission_text))
                        .setPositiveButton(resources.getString(R.string.enable),
                                DialogInterface.OnClickListener { di, i ->
                                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                                }).setNegativeButton(resources.getString(R.string.not_now),
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.cancel()
                                    finish()
                                })
                val alertDialog = builder.create()
                alertDialog.show()
            }
            return
        }
    }

    /**
     * Stops the progress loop before releasing mp, because the loop reads mp's duration and
     * position.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMusicHandler.removeCallbacks(mUpdateTimeTask)
        mp!!.release()
        bassBoost.release()
        stopService(Intent(this, MyMusicService::class.java))
    }

    /**
     * The volume dial's step is scaled onto the stream index; the boost dial's step is multiplied
     * by 40 to give the BassBoost strength. For example, boost step 13 gives strength 520, and
     * with a MAX of 25 the top step gives 1000, the upper end of BassBoost's range.
     */
    override fun onProgressChanged(volumeCircle: VolumeCircle, progress: Int) {
        if (volumeCircle.id == volumeBtn.id) {
            println("MainActivity.onProgressChanged volume $progress")
            // The dial's 25 steps are scaled to the stream's own index range, 0 to maxVolume.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * maxVolume / VolumeCircle.MAX, 0)
            // Any progress at or past MAX pins the stream to its top index.
            if (progress >= VolumeCircle.MAX) {
                println("MainActivity.onProgressChanged volume $progress $maxVolume")
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            }
        } else {
            val boost_level = progress * 40
            println("MainActivity.onProgressChanged boost $boost_level")
            bassBoost.setStrength(boost_level.toShort()) // strength = 40 * customvolume
        }
        // Each reported step gives a 100 ms buzz while the user drags.
        if (vibBol) playVibration()
    }

    /**
     * This overload belongs to the dials; the SeekBar listener overloads further down handle the
     * seek bar.
     */
    override fun onStartTrackingTouch(volumeCircle: VolumeCircle) {
        vibBol = true
    }

    /**
     * Sets the mute and max highlights from where the volume dial came to rest; anywhere in
     * between clears every highlight, because View.NO_ID matches no preset button.
     */
    override fun onStopTrackingTouch(volumeCircle: VolumeCircle) {
        vibBol = false
        if (volumeBtn.getProgress() == 0) muteVolPerform() else if (volumeBtn.getProgress() == VolumeCircle.MAX) fullVolPerform() else {
            getViewOptionInactive(btnArrayList!!, View.NO_ID, txtArrayList!!)
        }
    }

    /**
     * With a "fileName" extra, looks the path up in the device list and plays it. Otherwise it
     * calls playSong with index -1, which plays nothing and leaves the player idle.
     */
    private fun initPlayer() {
        // The player that the boost is bound to plays the songs.
        mp = mediaPlayer
        seekBar = findViewById<SeekBar>(R.id.recording_player_seek)
        seekBar.setOnSeekBarChangeListener(this)
        mp!!.setOnCompletionListener(this)
        val file = intent.getStringExtra("fileName")
        if (file != null && file != "") {
            println("MainActivity.initPlayer  $file")
            audioFiles = getAllAudioFromDevice(this)
            // Each entry whose path matches calls playSong, so with duplicate paths the song
            // restarts once per match.
            for (audioFile in audioFiles) {
                if (file == audioFile.path) {
                    if (audioFiles.indexOf(audioFile) >= 0) {
                        currentSongIndex = audioFiles.indexOf(audioFile)
                        playSong(currentSongIndex)
                    }
                }
            }
            // A file that the media store doesn't hold plays from its path.
            if (currentSongIndex < 0) playSongFromAction(file)
        } else {
            // currentSongIndex is still -1 here, so this call returns without touching the player.
            playSong(currentSongIndex)
        }
    }

    /**
     * Plays any path directly. currentSongIndex stays -1, so when this song completes, playNext
     * moves on to index 0 of audioFiles.
     */
    private fun playSongFromAction(path: String) {
        try {
            // reset returns the player to idle, so setDataSource is valid whether or not a song
            // was loaded before.
            mp!!.reset()
            mp!!.setDataSource(path)
            mp!!.prepare()
            mp!!.start()
            val file = File(path)
            songName = file.name
            playerButton.isSelected = true
            seekBar.visibility = View.VISIBLE
            seekBar.progress = 0
            // The seek bar works in percent, which is what mUpdateTimeTask writes and
            // onStopTrackingTouch converts back.
            seekBar.max = 100
            updateProgressBar()
        } catch (r: Exception) {
            r.printStackTrace()
            println("Robin MainActivity.playSongFromAction " + r.localizedMessage)
        }
    }

    /**
     * Plays audioFiles[index] from the start and restarts the progress loop. It does nothing for
     * an empty list or a negative index, and any failure to load or start is only printed.
     */
    private fun playSong(currentSongIndex: Int) {
        if (!audioFiles.isEmpty() && currentSongIndex >= 0) {
            val audioFile = audioFiles[currentSongIndex]
            try {
                mp!!.reset()
                mp!!.setDataSource(audioFile.path)
                mp!!.prepare()
                mp!!.start()
                // Reached only after start succeeded, so songName never names a song that failed
                // to load.
                songName = audioFile.name!!
                playerButton.isSelected = true
                seekBar.visibility = View.VISIBLE
                seekBar.progress = 0
                seekBar.max = 100
                updateProgressBar()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows total and elapsed time and the percentage played, then posts itself again 100 ms
     * later. It runs until removeCallbacks is called, including while the player is paused.
     */
    private val mUpdateTimeTask: Runnable = object : Runnable {
        override fun run() {
            val totalDuration = mp!!.duration.toLong()
            val currentDuration = mp!!.currentPosition.toLong()
            val entTime = findViewById<TextView>(R.id.recording_player_end)
            entTime.text = AppUtils.milliSecondsToTimer(totalDuration)
            val progTime = findViewById<TextView>(R.id.recording_player_start)
            progTime.text = AppUtils.milliSecondsToTimer(currentDuration)
            // The percentage is taken from elapsed and total milliseconds; for example, 30000 of
            // 120000 would be 25.
            val progress: Int = AppUtils.getProgressPercentage(currentDuration, totalDuration)
            seekBar.progress = progress
            mMusicHandler.postDelayed(this, 100)
        }
    }

    /**
     * Removing the task before posting it stops a second song start from doubling the refresh
     * rate.
     */
    private fun updateProgressBar() {
        // One update task at a time, however many songs start.
        mMusicHandler.removeCallbacks(mUpdateTimeTask)
        mMusicHandler.postDelayed(mUpdateTimeTask, 100)
    }

    /**
     * Ignored here; seeking happens once, on release.
     */
    override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mMusicHandler.removeCallbacks(mUpdateTimeTask)
    }

    /**
     * Converts the released percentage back to milliseconds of the current song, seeks there, and
     * resumes the refresh loop that onStartTrackingTouch paused.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        mMusicHandler.removeCallbacks(mUpdateTimeTask)
        val totalDuration = mp!!.duration
        val currentPosition: Int = AppUtils.progressToTimer(seekBar!!.progress, totalDuration)
        mp!!.seekTo(currentPosition)
        updateProgressBar()
    }

    /**
     * Fires when the local player ends a song; it moves to the next list entry, wrapping at the
     * end.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        playerButton.isSelected = false
        playNext()
    }

    /**
     * Steps back one entry and wraps from the first to the last. With five songs, index 0 becomes
     * 5 and then 4; with an empty list the index becomes -1 and playSong ignores it.
     */
    private fun playPrevious() {
        if (currentSongIndex <= 0) {
            currentSongIndex = audioFiles.size
        }
        currentSongIndex -= 1
        playSong(currentSongIndex)
    }

    /**
     * False when mp is null as well as when it is not playing, so callers may test it before
     * initPlayer runs.
     */
    private val isMPlaying: Boolean
        private get() {
            if (mp != null) if (mp!!.isPlaying) return true
            return false
        }

    /**
     * Steps forward one entry and wraps to 0 after the last. For example, index 2 of 3 becomes 0,
     * and -1 becomes 0. With an empty list the index becomes 0, but playSong plays nothing.
     */
    private fun playNext() {
        currentSongIndex = if (currentSongIndex < audioFiles.size - 1) currentSongIndex + 1 else 0
        playSong(currentSongIndex)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns here; a cancelled update flow goes on to the 530 branch.
        if (resultCode == RESULT_CANCELED && requestCode != 530) {
            return
        }
        when (requestCode) {
            // The picker returns the chosen path together with the whole list, and that list
            // replaces audioFiles, so next and previous then step through it.
            101 -> if (data != null) {
                // Pauses whatever player holds the music stream before the picked song starts
                // locally.
                if (mAudioManager.isMusicActive) {
                    playerButton.isSelected = false
                    val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
                    mAudioManager.dispatchMediaKeyEvent(eventDown)
                }
                val path = data.getStringExtra("key_file_path")
                audioFiles = data.getSerializableExtra("key_all_music") as List<AudioFile>
                for (audioFile in audioFiles) {
                    if (path == audioFile.path) {
                        if (audioFiles.indexOf(audioFile) >= 0) {
                            currentSongIndex = audioFiles.indexOf(audioFile)
                            playSong(currentSongIndex)
                        }
                    }
                }
            }
            // Code 530 is the update flow's result; any result other than OK drops its listener
            // and continues as if no update existed.
            530 -> {
                if (resultCode != RESULT_OK) {
                    inAppUpdateManager.unregisterInstallStateUpdListener()
                    onUpdateNotAvailable()
                    println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED $resultCode")
                } else {
                    println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK $resultCode")
                }
            }
        }
    }

    /**
     * Buzzes for 100 ms, using VibrationEffect from API 26 and the older vibrate call below that.
     */
    private fun playVibration() {
        val v: Vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else { //deprecated in API 26
            v.vibrate(100)
        }
    }

    /**
     * With no update to install, the launch handling goes to AHandler.
     */
    override fun onUpdateNotAvailable() {
        AHandler.getInstance().v2CallonAppLaunch(this)
    }

    override fun onUpdateAvailable() {}
    /**
     * A back press with the drawer open only closes it. Otherwise the local playback is paused,
     * and the exit prompt and full-screen ad are handed to AHandler.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START) else {
            if (isMPlaying) {
                mp!!.pause()
                playerButton.isSelected = false
            }
            AHandler.getInstance().v2ManageAppExit(this)
            AHandler.getInstance().v2CallOnExitPrompt(this, TransLaunchFullAdsActivity::class.java,
                    AppMapperConstant.getInstance().FULL_ADS_TYPE, AppMapperConstant.getInstance().Exit_FullAds)
        }
    }

    /**
     * Connects each drawer entry to an analytics event and then to the matching AHandler,
     * PromptHander or Utils action.
     */
    private fun initNavigation() {
        val layoutRemoveAds = findViewById<RelativeLayout>(R.id.layoutRemoveAds)
        val layoutRate = findViewById<RelativeLayout>(R.id.layoutRate)
        val layoutFreeApp = findViewById<RelativeLayout>(R.id.layoutFreeApp)
        val layoutshare = findViewById<RelativeLayout>(R.id.layoutshare)
        val layoutFeedback = findViewById<RelativeLayout>(R.id.layoutFeedback)
        val layoutAboutUs = findViewById<RelativeLayout>(R.id.layoutAboutUs)
        layoutRemoveAds.setOnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_PRO")
            AHandler.getInstance().showRemoveAdsPrompt(this@MainActivity)
        }
        layoutAboutUs.setOnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_ABOUT_US")
            AHandler.getInstance().showAboutUs(this@MainActivity)
        }
        layoutRate.setOnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_RATE_US")
            PromptHander().rateUsDialog(true, this@MainActivity)
        }
        layoutFreeApp.setOnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_FREE_APP")
            val utils = Utils()
            utils.moreApps(this@MainActivity)
        }
        layoutshare.setOnClickListener {
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_SHARE")
            val utils = Utils()
            utils.shareUrl(this@MainActivity)
        }
        layoutFeedback.setOnClickListener { v: View? ->
            Utils.applyFirebaseAnalytics(this@MainActivity, "AN_FIREBASE_DASHBOARD_FEEDBACK")
            val utils = Utils()
            utils.sendFeedback(this@MainActivity)
        }
    }

    /**
     * A "DL_MUSIC" click value opens the song picker directly under code 101; any other value, or
     * none, does nothing.
     */
    private fun handleMapper() {
        val click_value = intent.getStringExtra("click_value")
        if (click_value != null) {
            when (click_value) {
                "DL_MUSIC" -> {
                    startActivityForResult(Intent(this, MusicActivity::class.java), 101)
                }
            }
        }
    }

    /**
     * Context.getColor needs API 23, so older versions fall back to fixed green and gray colors.
     */
    private fun getViewOption(btn: ImageView, tv: TextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(this.getColor(R.color.primaryProgress))
            btn.background = drawable(R.drawable.ic_main_strip)
        } else {
            tv.setTextColor(Color.GREEN)
            btn.setBackgroundResource(R.drawable.ic_main_strip)
        }
    }

    /**
     * Greys out every preset, indexing both lists by the same i, so the two lists must be the same
     * length.
     */
    private fun allOptionDeselected(btn: ArrayList<ImageView>, txtbottom: ArrayList<TextView>) {
        for (i in 0 until btn.size) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtbottom[i].setTextColor(this.getColor(R.color.rateus_color))
                btn[i].background = drawable(R.drawable.ic_main_strip_inactive)
            } else {
                txtbottom[i].setTextColor(Color.GRAY)
                btn[i].setBackgroundResource(R.drawable.ic_main_strip_inactive)
            }
        }
    }

    /**
     * Also greys out the mute and max options, so at most one option stays lit afterward.
     */
    private fun getViewOptionInactive(btn: ArrayList<ImageView>, buttonIDClicked: Int, txtbottom: ArrayList<TextView>) {
        // deselect the mute and max options, then highlight only the clicked preset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            muteTxt!!.setTextColor(this.getColor(R.color.rateus_color))
            txtMax!!.setTextColor(this.getColor(R.color.rateus_color))
            muteImg!!.background = drawable(R.drawable.ic_mute_des)
            ivMax!!.background = drawable(R.drawable.ic_max_des)
        } else {
            txtMax!!.setTextColor(Color.GRAY)
            muteTxt!!.setTextColor(Color.GRAY)
            muteImg!!.setBackgroundResource(R.drawable.ic_mute_des)
            ivMax!!.setBackgroundResource(R.drawable.ic_max_des)
        }
        for (i in 0 until btn.size) {
            Log.d("HomeFragment", "Hello getViewOptionInactive   " + btn[i].id)

            // Buttons are matched by view id, so two presets sharing an id would both light up.
            if (btn[i].id != buttonIDClicked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtbottom[i].setTextColor(this.getColor(R.color.rateus_color))
                    btn[i].background = drawable(R.drawable.ic_main_strip_inactive)
                } else {
                    txtbottom[i].setTextColor(Color.GRAY)
                    btn[i].setBackgroundResource(R.drawable.ic_main_strip_inactive)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtbottom[i].setTextColor(this.getColor(R.color.primaryProgress))
                    btn[i].background = drawable(R.drawable.ic_main_strip)
                } else {
                    txtbottom[i].setTextColor(Color.GREEN)
                    btn[i].setBackgroundResource(R.drawable.ic_main_strip)
                }
            }
        }
    }

    /**
     * Lights mute, greys max, and greys every preset; fullVolPerform below does the same with mute
     * and max swapped.
     */
    private fun muteVolPerform() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            muteImg!!.background = drawable(R.drawable.ic_mute_sel)
            muteTxt!!.setTextColor(this.getColor(R.color.primaryProgress))
            ivMax!!.background = drawable(R.drawable.ic_max_des)
            txtMax!!.setTextColor(this.getColor(R.color.rateus_color))
        } else {
            muteTxt!!.setTextColor(Color.GREEN)
            muteImg!!.setBackgroundResource(R.drawable.ic_mute_sel)
            txtMax!!.setTextColor(Color.GRAY)
            ivMax!!.setBackgroundResource(R.drawable.ic_max_des)
        }
        allOptionDeselected(btnArrayList!!, txtArrayList!!)
    }

    private fun fullVolPerform() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ivMax!!.background = drawable(R.drawable.ic_max_sel)
            txtMax!!.setTextColor(this.getColor(R.color.primaryProgress))
            muteImg!!.background = drawable(R.drawable.ic_mute_des)
            muteTxt!!.setTextColor(this.getColor(R.color.rateus_color))
        } else {
            txtMax!!.setTextColor(Color.GREEN)
            ivMax!!.setBackgroundResource(R.drawable.ic_max_sel)
            muteTxt!!.setTextColor(Color.GRAY)
            muteImg!!.setBackgroundResource(R.drawable.ic_mute_des)
        }
        allOptionDeselected(btnArrayList!!, txtArrayList!!)
    }

    /**
     * Looks up the drawable through ContextCompat, which covers API levels older and newer than
     * 21.
     */
    private fun drawable(res: Int): Drawable? {
        return ContextCompat.getDrawable(this@MainActivity, res)
    }
}
