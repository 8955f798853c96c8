/*
 * Lists the device's albums from MediaStore, each row wrapped as an AudioFile of type ALBUM and
 * shown through SongsAdapter. Tapping an album loads its songs through AppUtils and opens
 * MusicDetailsActivity for result with request code 102. A result that is not cancelled is passed
 * up to the host activity as RESULT_OK, together with the chosen file path and that album's song
 * list, and the host then finishes.
 */
package com.drasator.volume.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drasator.volume.R
import com.drasator.volume.activities.MusicDetailsActivity
import com.drasator.volume.adapter.SongsAdapter
import com.drasator.volume.model.AudioFile
import com.drasator.volume.utils.AppUtils
import engine.app.serviceprovider.Utils
import java.io.Serializable

class AlbumFragment : BaseFragment(), SongsAdapter.RecyclerViewClickListener {
    private lateinit var recyclerView: RecyclerView
    /**
     * Album rows backing the adapter, and click positions index into this list.
     */
    private var audioFiles: List<AudioFile>? = null
    /**
     * Songs of the most recently tapped album, which are sent to the detail screen and again in
     * the final result.
     */
    private var allList: List<AudioFile>? = null
    override fun getLayout(): Int {
        return R.layout.fragment_songs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.applyFirebaseAnalytics(context, "AN_FIREBASE_ALBUM")
        // The list sent to an open detail screen outlives a recreated host.
        allList = savedInstanceState?.getSerializable("key_all_music") as List<AudioFile>?
        bindView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("key_all_music", allList as Serializable?)
    }

    private fun bindView() {
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        audioFiles = getAlbumAudioFromDevice(context!!)
        recyclerView.adapter = SongsAdapter(context!!, audioFiles, this)
    }

    private fun getAlbumAudioFromDevice(context: Context): List<AudioFile> {
        val albumList: MutableList<AudioFile> = ArrayList()
        val projection = arrayOf(
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART
        )
        // With no selection and no sort order, every album comes back in the provider's default
        // order.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val audioFile = AudioFile()
                // Columns are read by index in projection order, where 0 is the id, 1 is the album
                // name and 2 is the art path.
                audioFile.id = cursor.getInt(0)
                audioFile.name = cursor.getString(1)
                audioFile.coverPath = cursor.getString(2)
                audioFile.type = "ALBUM"
                albumList.add(audioFile)
            }
        }
        // A null cursor leaves the list empty, so the screen shows no rows.
        cursor?.close()

        return albumList
    }

    override fun onViewClicked(v: View?, position: Int) {
        // The album's id selects which songs are loaded for the detail screen.
        allList = AppUtils.getSongListForAlbum(context!!, audioFiles!![position].id)
        startActivityForResult(
            Intent(
                context,
                MusicDetailsActivity::class.java
            ).putExtra(
                "key_folder_name", audioFiles!![position].name
            ).putExtra(
                "key_all_music", allList as Serializable
            ), 102
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled detail screen leaves the host open and the list as it was.
        if (resultCode == Activity.RESULT_CANCELED) return
        if (requestCode == 102) {
            // A result that is not cancelled is expected to carry an intent, since the !! throws
            // when it is null.
            val stringExtra = data!!.getStringExtra("key_file_path")
            val intent = Intent()
            intent.putExtra("key_file_path", stringExtra)
            intent.putExtra("key_all_music", allList as Serializable)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

    }

}
