/*
 * Lists the audio files passed in by the caller and returns the chosen file's path as the activity
 * result. initializeViews reads the list and the folder name from the launch intent, shows the
 * list in a RecyclerView through SongsAdapter, then requests a full-screen ad and adds the banner.
 * Row clicks come back through onViewClicked, which looks up the path by position in the same list
 * the adapter received.
 */
package com.drasator.volume.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drasator.volume.R
import com.drasator.volume.adapter.SongsAdapter
import com.drasator.volume.model.AudioFile

class MusicDetailsActivity : BaseActivity(), SongsAdapter.RecyclerViewClickListener {

    private lateinit var recyclerView: RecyclerView

    private var audioFiles: List<AudioFile>? = null

    override fun setupBindings() {
        setContentView(R.layout.activity_music_details)
    }

    override fun initializeViews() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        // The list must arrive as a Serializable extra under "key_all_music". Both the adapter and
        // onViewClicked index into it.
        audioFiles = intent.getSerializableExtra("key_all_music") as List<AudioFile>

        // The folder name becomes the toolbar title and is set before the toolbar is installed as
        // the action bar.
        toolbar.title = intent.getStringExtra("key_folder_name")
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this@MusicDetailsActivity)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        val songsAdapter = SongsAdapter(this@MusicDetailsActivity, audioFiles, this@MusicDetailsActivity)
        recyclerView.adapter = songsAdapter
        showFullAds(false)
        findViewById<LinearLayout>(R.id.bannerAds).addView(banner)
    }

    /**
     * Sends the path back with RESULT_OK under "key_file_path" and closes. The caller only
     * receives it if it started this screen for a result.
     */
    override fun onViewClicked(v: View?, position: Int) {
        val intent = Intent()
        intent.putExtra("key_file_path", audioFiles!![position].path)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
