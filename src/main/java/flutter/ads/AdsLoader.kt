/*
 * Manages Audience Network interstitial and rewarded ads through opaque tags handed to Flutter. A
 * new* call builds an ad object and stores it under a fresh tag. A load* call attaches a listener
 * whose callbacks turn SDK events into string maps sent through FlutterAdsPlugin.send. show*,
 * is*Valid and destroy* then look the ad up by that tag. Ads stay in the maps until destroy*
 * removes and destroys them. Unknown tags make every operation return without effect, and the
 * validity checks return false for them.
 */
package flutter.ads

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class AdsLoader private constructor() {

    /**
     * 广告 id -> 解雇后如果想重试，就加载，否则就删除需要手动触发销毁！
     */
    private val interstitialAds: MutableMap<String, InterstitialAd> by lazy { LinkedHashMap() }
    /**
     * Uses the same keying and lifetime as the interstitial map: entries are added by
     * newRewardedAd and leave only through destroyRewarded.
     */
    private val rewardedAds: MutableMap<String, RewardedVideoAd> by lazy { LinkedHashMap() }

    /**
     * 获取一个实例
     */
    companion object {
        private const val TAG = "AdsLoader"

        /**
         * Process-wide singleton created on first access; lazy's default synchronized mode builds
         * it once even if threads race.
         */
        val instance: AdsLoader by lazy { AdsLoader() }
    }

    /**
     * 这个项目的初始化！！！！！！！！
     */
    fun initialize(ctx: Context) {
        AdsLogger.logDebug(TAG, "initialize")
        // Any SDK initialization error is printed and swallowed, so plugin attach carries on even
        // if Audience Network fails to start.
        try {
            AudienceNetworkAds.initialize(ctx)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    fun newInterstitialAd(ctx: Context, placementID: String): String {
        // Each call makes a new tag, so two calls with the same placement ID give two independent
        // ads.
        val tag = UuidGenerator.generateUuid()
        // The ad is only constructed here; nothing loads until loadInterstitial is called with the
        // returned tag.
        val ad = InterstitialAd(ctx, placementID)
        interstitialAds[tag] = ad
        return tag
    }

    fun newRewardedAd(ctx: Context, placementID: String): String {
        val tag = UuidGenerator.generateUuid()
        // As with interstitials, no request is made until loadRewarded is called.
        val ad = RewardedVideoAd(ctx, placementID)
        rewardedAds[tag] = ad
        return tag
    }

    /**
     * 加载！
     */
    fun loadInterstitial(adTag: String) {
        // An unknown or destroyed tag returns without loading or sending any event.
        val interstitialAd = interstitialAds[adTag] ?: return

        // A fresh listener is built on each load call, and every callback captures adTag, so
        // events reach Flutter labelled with the ad that raised them.
        val listener = object : InterstitialAdListener {
            override fun onAdClicked(ad: Ad) {
                AdsLogger.logInfo(TAG, "onAdClicked")
                logInterstitialClicked(interstitialAd, adTag)
            }

            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
                AdsLogger.logInfo(TAG, "onLoggingImpression")
                logInterstitialImpression(interstitialAd, adTag)
            }

            override fun onInterstitialDismissed(ad: Ad) {
                AdsLogger.logInfo(TAG, "onInterstitialDismissed")
                logInterstitialDismissed(interstitialAd, adTag)
            }

            // Forwards the SDK's error message, which the event carries as errMsg alongside the
            // tag.
            override fun onError(ad: Ad, adError: AdError) {
                AdsLogger.logInfo(TAG, "InterstitialAd onAdFailedToLoad: ${adError.errorMessage}")
                logInterstitialError(interstitialAd, adTag, adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                AdsLogger.logInfo(TAG, "InterstitialAd onAdLoaded")
                logInterstitialLoaded(interstitialAd, adTag)
            }
        }

        // CacheFlag.ALL requests caching of every asset kind; the rewarded path sets no cache
        // flags.
        val loadAdConfig =
            interstitialAd
                .buildLoadAdConfig()
                .withCacheFlags(CacheFlag.ALL)
                .withAdListener(listener)
                .build()
        // Loading is asynchronous: the outcome arrives later through onAdLoaded or onError.
        interstitialAd.loadAd(loadAdConfig)
    }

    fun loadRewarded(adTag: String) {
        val rewardedAd = rewardedAds[adTag] ?: return

        val listener = object : RewardedVideoAdListener {
            // Both parameters are nullable here; a null adError yields an empty errMsg rather than
            // skipping the event.
            override fun onError(ad: Ad?, adError: AdError?) {
                AdsLogger.logInfo(TAG, "error:$adError")
                logRewardedError(rewardedAd, adTag, adError?.errorMessage ?: "")
            }

            override fun onAdLoaded(ad: Ad?) {
                AdsLogger.logInfo(TAG, "onAdLoaded")
                logRewardedLoaded(rewardedAd, adTag)
            }

            override fun onAdClicked(ad: Ad?) {
                AdsLogger.logInfo(TAG, "onAdClicked")
                logRewardedClicked(rewardedAd, adTag)
            }

            override fun onLoggingImpression(ad: Ad?) {
                AdsLogger.logInfo(TAG, "onLoggingImpression")
                logRewardedImpression(rewardedAd, adTag)
            }

            override fun onRewardedVideoCompleted() {
                AdsLogger.logInfo(TAG, "onRewardedVideoCompleted")
                logRewardedCompleted(rewardedAd, adTag)
            }

            override fun onRewardedVideoClosed() {
                AdsLogger.logInfo(TAG, "onRewardedVideoClosed")
                logRewardedClosed(rewardedAd, adTag)
            }
        }

        // Unlike interstitials, no cache flags are set here, so the SDK's default caching applies.
        val loadAdConfig = rewardedAd
                .buildLoadAdConfig()
                .withAdListener(listener)
                .build()
        rewardedAd.loadAd(loadAdConfig)
    }


    /**
     * show
     */
    fun showInterstitial(adTag: String) {
        val ad = interstitialAds[adTag] ?: return
        try {
            // show runs only once the ad has loaded, so a call before onAdLoaded does nothing. Any
            // exception from show is printed and swallowed.
            if (ad.isAdLoaded) {
                ad.show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun showRewarded(adTag: String) {
        val ad = rewardedAds[adTag] ?: return
        try {
            // The same guard applies: it shows only once loaded, and exceptions are swallowed.
            if (ad.isAdLoaded) {
                ad.show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * destroy
     */
    fun destroyInterstitial(adTag: String) {
        // Removing before destroying means a second destroy with the same tag returns early
        // instead of destroying twice. Afterwards the tag is unknown to every method.
        val ad = interstitialAds.remove(adTag) ?: return
        ad.destroy()
    }

    fun destroyRewarded(adTag: String) {
        val ad = rewardedAds.remove(adTag) ?: return
        ad.destroy()
    }

    /**
     * 询问是否已经加载
     */
    fun isInterstitialValid(adTag: String): Boolean {
        // A missing tag reports false, the same as an ad that has not finished loading.
        val interstitialAd = interstitialAds[adTag] ?: return false

        return interstitialAd.isAdLoaded
    }

    fun isRewardedValid(adTag: String): Boolean {
        val rewardedAd = rewardedAds[adTag] ?: return false

        return rewardedAd.isAdLoaded
    }

    /**
     * 向 Flutter 发送事件：type 10 = 插屏，11 = 激励；
     * action 10 = 加载完成，11 = 错误，12 = 点击，13 = 展示，14 = 关闭，15 = 播放完成
     */
    private fun logInterstitialClicked(ad: InterstitialAd, adTag: String) {
        // For tag abc a click yields {type=10, action=12, tag=abc}. All values are strings, so
        // Flutter receives a map of strings.
        val event = mutableMapOf<String, String>()
        event["type"] = "10"
        event["action"] = "12"
        event["tag"] = adTag
        // Delivery goes through the plugin's single stream handler, so the event is dropped if no
        // Dart listener is attached.
        FlutterAdsPlugin.send(event)
    }

    private fun logInterstitialDismissed(ad: InterstitialAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "10"
        event["action"] = "14"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logInterstitialError(ad: InterstitialAd, adTag: String, errMsg: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "10"
        event["action"] = "11"
        event["tag"] = adTag
        // Only the error events carry a fourth key, errMsg.
        event["errMsg"] = errMsg
        FlutterAdsPlugin.send(event)
    }

    private fun logInterstitialImpression(ad: InterstitialAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "10"
        event["action"] = "13"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logInterstitialLoaded(ad: InterstitialAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "10"
        event["action"] = "10"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedClicked(ad: RewardedVideoAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        // Rewarded events reuse the interstitial action codes and differ only in type.
        event["type"] = "11"
        event["action"] = "12"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedClosed(ad: RewardedVideoAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "11"
        event["action"] = "14"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedCompleted(ad: RewardedVideoAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "11"
        // Action 15 is sent only for rewarded ads, from onRewardedVideoCompleted.
        event["action"] = "15"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedError(ad: RewardedVideoAd, adTag: String, errMsg: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "11"
        event["action"] = "11"
        event["tag"] = adTag
        event["errMsg"] = errMsg
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedImpression(ad: RewardedVideoAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "11"
        event["action"] = "13"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }

    private fun logRewardedLoaded(ad: RewardedVideoAd, adTag: String) {
        val event = mutableMapOf<String, String>()
        event["type"] = "11"
        event["action"] = "10"
        event["tag"] = adTag
        FlutterAdsPlugin.send(event)
    }
}
