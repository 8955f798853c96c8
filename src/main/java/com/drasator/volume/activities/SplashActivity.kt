/*
 * Shows a splash screen, then opens MainActivity if Slave.hasPurchased is true for this context
 * and TransLaunchFullAdsActivity otherwise. A returning user sees the logo fade in while a
 * 6-second fallback timer runs, and a cached full-ad callback from AHandler can launch sooner and
 * cancel that timer. A first-time user instead gets a start button once the fade-in ends, and
 * tapping it clears the first-time flag. Every route goes through launchApp, whose appLaunch flag
 * lets only the first caller start the next screen and finish the splash. Push extras click_type
 * and click_value, plus any file path from a VIEW intent, are forwarded.
 */
package com.drasator.volume.activities

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.drasator.volume.R
import com.drasator.volume.engine.AppMapperConstant
import com.drasator.volume.engine.TransLaunchFullAdsActivity
import com.drasator.volume.utils.FileUtils
import engine.app.adshandler.AHandler
import engine.app.fcm.GCMPreferences
import engine.app.listener.OnCacheFullAdLoaded
import engine.app.server.v2.Slave
import engine.app.serviceprovider.Utils

class SplashActivity : BaseActivity() {
    private lateinit var mPreference: GCMPreferences
    private lateinit var layoutStart: RelativeLayout
    /**
     * A single Runnable instance, so the same reference can be removed from the handler in
     * onCacheFullAd and onDestroy.
     */
    private val launchRunnable: Runnable = object : Runnable {
        override fun run() {
            launchApp()
        }
    }

    /**
     * Created only on the returning-user path, so it stays null for first-time users.
     */
    private var handler: Handler? = null

    /**
     * Stays null unless the splash was opened by a VIEW intent, but it is still put into the
     * fileName extra.
     */
    private var filename: String? = null
    /**
     * Guard that turns every launchApp call after the first into a no-op.
     */
    private var appLaunch = false

    override fun setupBindings() {
        // When this activity is not the root of its task, it closes without inflating any layout.
        if (!isTaskRoot) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
    }

    override fun initializeViews() {
        // A splash that setupBindings finished has no layout to look up views in.
        if (isFinishing) return
        mPreference = GCMPreferences(this@SplashActivity)
        layoutStart = findViewById(R.id.layoutStart)
        if (Intent.ACTION_VIEW == intent.action) {
            // For a VIEW intent, the data URI is resolved to a file path by FileUtils.
            filename = FileUtils.getPath(this@SplashActivity, intent.data!!)
        }
        Utils.applyFirebaseAnalytics(this@SplashActivity, "AN_FIRBASE_SPLASH")
        appLaunch = false

        val logo = findViewById<ImageView>(R.id.Logo)

        // A cached full ad launches at once only for returning users, and first-time users still
        // have to tap the start button.
        AHandler.getInstance().v2CallOnSplash(this@SplashActivity, object : OnCacheFullAdLoaded {
            override fun onCacheFullAd() {
                if (!mPreference.isFirsttime) {
                    launchApp()
                    try {
                        // The handler is assigned further down, so it can still be null if this
                        // callback arrives before then.
                        if (handler != null)
                            handler!!.removeCallbacks(launchRunnable)
                    } catch (e: Exception) {
                        println("exception splash 1 $e")
                    }
                }
            }
        })

        val animation = AnimationUtils.loadAnimation(this@SplashActivity, R.anim.fade_in_splash)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // For first-time users, the start button appears only after the fade-in has
                // finished.
                if (mPreference.isFirsttime)
                    layoutStart.visibility = View.VISIBLE
            }
        })


        layoutStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchApp()
                // Clearing the flag sends the next start down the timed returning-user path.
                mPreference.setFirstTime(false)
                Utils.applyFirebaseAnalytics(this@SplashActivity, "AN_FIRBASE_SPLASH_BTN")

            }

        })

        if (!mPreference.isFirsttime) {
            logo.visibility = View.VISIBLE
            logo.animation = animation
            layoutStart.visibility = View.GONE
            handler = Handler()
            // Fallback launch after 6000 ms if no cached-ad callback has launched first, and if
            // both fire, the appLaunch guard keeps only one.
            handler!!.postDelayed(launchRunnable, 6000)
        } else
            logo.animation = animation

        Utils().showPrivacyPolicy(
            this@SplashActivity,
            findViewById(R.id.layout_tnc),
            mPreference.isFirsttime
        )
        findViewById<LinearLayout>(R.id.adsbanner).addView(banner)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash left before the fallback fires launches nothing afterwards.
        handler?.removeCallbacks(launchRunnable)
    }

    /**
     * Picks the target by purchase state, starts it once and finishes the splash.
     */
    private fun launchApp() {
        println("1241 app launch logs $appLaunch")
        if (!appLaunch) {
            appLaunch = true
            appLaunch(
                if (Slave.hasPurchased(this@SplashActivity))
                    MainActivity::class.java
                else
                    TransLaunchFullAdsActivity::class.java
            )
            finish()
        }
    }

    /**
     * Click extras are forwarded only when both are non-null, and every start carries fileName and
     * FULL_ADS_TYPE set to Launch_FullAds.
     */
    private fun appLaunch(cls: Class<*>) {
        val click_type = intent.getStringExtra("click_type")
        val click_value = intent.getStringExtra("click_value")
        try {
            if (click_type != null && click_value != null) {
                launchAppWithMapper(cls, click_type, click_value)
            } else {
                startActivity(
                    Intent(this@SplashActivity, cls).putExtra("fileName", filename)
                        .putExtra(
                            AppMapperConstant.getInstance().FULL_ADS_TYPE,
                            AppMapperConstant.getInstance().Launch_FullAds
                        )
                )
            }
        } catch (e: Exception) {
            // Any exception while starting is retried once with a plain intent that drops the
            // click extras.
            startActivity(
                Intent(this@SplashActivity, cls).putExtra("fileName", filename)
                    .putExtra(
                        AppMapperConstant.getInstance().FULL_ADS_TYPE,
                        AppMapperConstant.getInstance().Launch_FullAds
                    )
            )
        }
    }

    private fun launchAppWithMapper(cls: Class<*>, click_type: String, click_value: String) {
        startActivity(
            Intent(this@SplashActivity, cls)
                .putExtra("click_type", click_type)
                .putExtra("click_value", click_value)
                .putExtra("fileName", filename)
                .putExtra(
                    AppMapperConstant.getInstance().FULL_ADS_TYPE,
                    AppMapperConstant.getInstance().Launch_FullAds
                )
        )
    }
}
