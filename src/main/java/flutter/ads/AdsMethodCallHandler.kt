/*
 * Dispatches method-channel calls from Dart to the AdsLoader singleton by method name. The
 * creation calls reply with the new tag, the validity calls reply with a Boolean, and
 * getPlatformVersion replies with the Android release string. Any other name gets notImplemented.
 */
package flutter.ads

import android.content.Context
import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Ads 的方法回调
 */
class AdsMethodCallHandler(private val context: Context) : MethodChannel.MethodCallHandler {

    /**
     * New ads use the context given at construction, which the plugin supplies as the application
     * context.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing tag or placementID argument becomes an empty string. Tags are 32 hex
        // characters, so an empty tag never matches, and the call returns without effect or with
        // false.
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "loadInterstitialAd" -> AdsLoader.instance.loadInterstitial(call.argument<String>("tag")
                    ?: "")

            "newInterstitialAd" -> result.success(AdsLoader.instance.newInterstitialAd(context, call.argument<String>("placementID")
                    ?: ""))
            "newRewardedAd" -> result.success(AdsLoader.instance.newRewardedAd(context, call.argument<String>("placementID")
                    ?: ""))
            "loadRewardedAd" -> AdsLoader.instance.loadRewarded(call.argument<String>("tag")
                    ?: "")
            "showInterstitialAd" -> AdsLoader.instance.showInterstitial(call.argument<String>("tag")
                    ?: "")
            "showRewardedAd" -> AdsLoader.instance.showRewarded(call.argument<String>("tag")
                    ?: "")
            "destroyInterstitialAd" -> AdsLoader.instance.destroyInterstitial(call.argument<String>("tag")
                    ?: "")
            "destroyRewardedAd" -> AdsLoader.instance.destroyRewarded(call.argument<String>("tag")
                    ?: "")
            "isInterstitialAdValid" -> result.success(AdsLoader.instance.isInterstitialValid(call.argument<String>("tag")
                    ?: ""))
            "isRewardedAdValid" -> result.success(AdsLoader.instance.isRewardedValid(call.argument<String>("tag")
                    ?: ""))

            else -> result.notImplemented()
        }
    }

}
