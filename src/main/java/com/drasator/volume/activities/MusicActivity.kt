/*
 * Hosts a tabbed screen. The layout is set in setupBindings, then initializeViews installs the
 * toolbar with an up arrow and builds the tabs, whose pages come from TabsPageAdapter on a
 * ViewPager. Each new tab selection asks for a full-screen ad, and a banner is added to the
 * bannerAds container.
 */
package com.drasator.volume.activities

import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.drasator.volume.R
import com.drasator.volume.adapter.TabsPageAdapter

class MusicActivity : BaseActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var tAdapter: TabsPageAdapter

    override fun setupBindings() {
        setContentView(R.layout.activity_music)
    }

    override fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        setTabPage()
    }

    private fun setTabPage() {
        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())
        viewPager = findViewById(R.id.pager)
        // Built with 3, the same number as the tabs added above.
        tAdapter = TabsPageAdapter(supportFragmentManager, 3)
        viewPager.setAdapter(tAdapter)
        tabLayout.getTabAt(0)!!.select()
        // setupWithViewPager rebuilds the tab list from the adapter. With autoRefresh true, the
        // tabs also follow later changes to the adapter.
        tabLayout.setupWithViewPager(viewPager, true)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A non-forced ad on each new selection; reselecting the current tab does nothing.
                showFullAds(false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        findViewById<LinearLayout>(R.id.bannerAds).addView(banner)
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
