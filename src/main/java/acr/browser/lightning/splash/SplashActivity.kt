/*
 * Shows a splash screen and then opens MainActivity. On first launch it goes straight to the main
 * screen. Otherwise it loads an interstitial ad and starts a 10-second timeout. The ad load, a
 * load failure or the timeout then leads to nextScreen. Handlers made by postDelayed are kept in
 * mHandlers so removeCallbacks can cancel the timeout. isGoToNextScreen stops an ad that loads
 * after navigation has begun from being shown.
 */
package acr.browser.lightning.splash

import acr.browser.lightning.MainActivity
import acr.browser.lightning.R
import acr.browser.lightning.browser.UserHelper
import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.yandex.metrica.YandexMetrica

class SplashActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "SplashActivityTag"
        /**
         * In seconds; tryShowInterstitial multiplies it by 1000, giving a 10,000 ms timeout.
         */
        private const val SPLASH_DELAY = 10L
    }

    /**
     * Each handler posted through postDelayed is kept here so removeCallbacks can drop its pending
     * runnables before clearing the list.
     */
    private val mHandlers: MutableList<Handler> = mutableListOf()
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Set at the start of nextScreen; onAdLoaded checks it so a late ad is not shown.
     */
    var isGoToNextScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // When this is true the ad path is skipped and navigation waits for the animation to
        // repeat.
        if (UserHelper.isNeedCopyBooks(this)) {
            YandexMetrica.reportEvent("launch_first_time")
            nextScreen()
        } else {
            YandexMetrica.reportEvent("session_start")
            tryShowInterstitial()
        }
    }


    private fun tryShowInterstitial() {
        loadAd()
        // When the timeout fires, a stored ad is shown; otherwise pending callbacks are dropped
        // and the main screen opens at once, without waiting for the animation.
        postDelayed({
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            } else {
                removeCallbacks()
                nextScreen(true)
            }
        }, SPLASH_DELAY * 1000)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending timeout so it cannot run after the activity is gone.
        removeCallbacks()
    }

    fun removeCallbacks() {
        mHandlers.forEach {
            it.removeCallbacksAndMessages(null)
        }
        mHandlers.clear()
    }


    private fun postDelayed(function: () -> Unit, delay: Long) {
        // The no-argument Handler binds to the calling thread's looper, here the main thread.
        val handler = Handler()
        handler.postDelayed({
            function()
        }, delay)
        mHandlers.add(handler)
    }

    fun nextScreen(force: Boolean = false) {
        isGoToNextScreen = true
        // Forced navigation finishes immediately. Otherwise it waits until the Lottie animation
        // reports a repeat, so the current loop completes first.
        if (force) {
            Log.d(TAG, "nextScreen force")
            finish()
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        } else {
            Log.d(TAG, "nextScreen")
            findViewById<LottieAnimationView>(R.id.lottie_animation_view).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {
                    Log.d(TAG, "onAnimationRepeat finish")
                    finish()
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).pauseAnimation()
                }
            })
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.ad_interstitial_splash), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    // The timeout stays posted after a failure; nextScreen here only registers the
                    // animation listener.
                    mInterstitialAd = null
                    nextScreen()

                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    // Skips the ad if navigation already began or the activity is finishing.
                    if (!isGoToNextScreen && !isFinishing) {
                        mInterstitialAd = interstitialAd
                        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                super.onAdFailedToShowFullScreenContent(adError)
                                nextScreen()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                // Dismissing the ad opens the main screen without waiting for the
                                // animation.
                                nextScreen(true)
                            }
                        }
                        mInterstitialAd?.show(this@SplashActivity)
                        // Cancels the timeout so it does not also show the ad or navigate.
                        removeCallbacks()
                    }
                }
            })
    }
}
