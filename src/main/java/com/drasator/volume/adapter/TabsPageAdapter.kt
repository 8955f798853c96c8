/*
 * Feeds a fragment pager with three tab fragments (songs, artists, albums), each created once with
 * the adapter and reused. Only the current page is moved to the resumed state.
 */
package com.drasator.volume.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.drasator.volume.fragments.AlbumFragment
import com.drasator.volume.fragments.ArtistFragment
import com.drasator.volume.fragments.SongsFragment

class TabsPageAdapter(fm: FragmentManager, private val mNumOfTabs: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val tabTitles = arrayOf("All Songs", "Artists", "Albums")
    private var songsFragment = SongsFragment()
    private var artistFragment = ArtistFragment()
    private var albumFragment = AlbumFragment()
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    /**
     * Every position other than 0 or 1 maps to the album fragment, so position 2 gives Albums.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> songsFragment
            1 -> artistFragment
            else -> albumFragment
        }
    }

    /**
     * The page count comes from the constructor, not from the size of tabTitles.
     */
    override fun getCount(): Int {
        return mNumOfTabs
    }

}
