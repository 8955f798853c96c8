/*
 * Lists the audio files in the device's external MediaStore and returns the tapped one to the host
 * activity as a result. onViewCreated logs an analytics event and calls bindView. bindView sets up
 * the RecyclerView, runs getAllAudioFromDevice once, and gives the list to SongsAdapter with this
 * fragment as the click listener. The list is also kept in audioFiles so onViewClicked can look up
 * the tapped position, so bindView must run before any click is handled.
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
import com.drasator.volume.adapter.SongsAdapter
import com.drasator.volume.model.AudioFile
import engine.app.serviceprovider.Utils
import java.io.Serializable

class SongsFragment : BaseFragment(), SongsAdapter.RecyclerViewClickListener {

    /**
     * Stays null until bindView fills it; bindView and onViewClicked both read it with !!.
     */
    private var audioFiles: List<AudioFile>? = null

    private lateinit var recyclerView: RecyclerView

    override fun getLayout(): Int =
        R.layout.fragment_songs

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.applyFirebaseAnalytics(context, "AN_FIREBASE_ALL_MUSIC")
        bindView()
    }

    private fun bindView() {

        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        audioFiles = getAllAudioFromDevice(requireContext())
        recyclerView.adapter = SongsAdapter(requireContext(), audioFiles!!, this)
        println("SongsFragment.bindView ${audioFiles!!.size}");
    }

    /**
     * Builds one AudioFile per MediaStore row; if the query returns a null cursor, the result is
     * an empty list.
     */
    private fun getAllAudioFromDevice(context: Context): List<AudioFile> {
        val audioFiles = ArrayList<AudioFile>()
        val mProjection =
            arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION)

        // Null selection, arguments and sort order ask for every row in the provider's default
        // order.
        val data = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, null)

        data?.let {
            while (data.moveToNext()) {
                val audioFile = AudioFile().apply {
                    // Column indexes follow mProjection's order: 0 is _ID, 2 is TITLE, 3 is DATA
                    // and 5 is DURATION. Reordering the array shifts every index.
                    id = data.getInt(0)
                    name = data.getString(2)
                    path = data.getString(3)
                    duration = data.getInt(5)
                    type = "ALL"
                }
                audioFiles.add(audioFile)
            }
            data.close()
        }
        return audioFiles
    }

    /**
     * Returns RESULT_OK with the tapped file's path and the whole list as extras, then finishes
     * the host activity, so its caller gets both values.
     */
    override fun onViewClicked(v: View, position: Int) {
        val intent = Intent()
        intent.putExtra("key_file_path", audioFiles!![position].path)
        intent.putExtra("key_all_music", audioFiles as Serializable)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

}
