/*
 * Wires the ads code into a Flutter engine. On engine attach it initializes the SDK through
 * AdsLoader, registers AdsMethodCallHandler on the facebook_ads method channel and the shared
 * stream handler on facebook_ads_event. On detach it clears both and drops the event sink. State
 * lives in the companion object, so it is shared by every plugin instance in the process, and
 * AdsLoader reaches Flutter only through send.
 */
package flutter.ads

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * FlutterAdsPlugin
 */
class FlutterAdsPlugin : FlutterPlugin, ActivityAware {

    companion object {
        private const val TAG = "FlutterAdsPlugin"

        /**
         * Set on attach and on reattach after a config change, and cleared on each detach.
         */
        private var activity: Activity? = null

        /**
         * A single handler serves the whole process. send works without a plugin reference, but
         * only the sink of the most recent onListen receives events.
         */
        private val eventStreamHandler = AdsEventStreamHandler()


        /**
         * 发送事件
         */
        fun send(event: Any) {
            eventStreamHandler.sendEvent(event)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        AdsLogger.logDebug(TAG, "onAttachedToActivity")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        AdsLogger.logDebug(TAG, "onAttachedToEngine")

        val adsLoader = AdsLoader.instance

        val context = flutterPluginBinding.applicationContext

        // 初始化广告
        adsLoader.initialize(context)

        // Method channel
        val method = MethodChannel(flutterPluginBinding.binaryMessenger, "facebook_ads")
        method.setMethodCallHandler(AdsMethodCallHandler(context))

        // Event channel
        EventChannel(flutterPluginBinding.binaryMessenger, "facebook_ads_event")
                .setStreamHandler(eventStreamHandler)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // A new channel object with the same name on the same messenger replaces the handler
        // registered in onAttachedToEngine, so passing null unregisters it.
        MethodChannel(binding.binaryMessenger, "facebook_ads").setMethodCallHandler(null)
        EventChannel(binding.binaryMessenger, "facebook_ads_event").setStreamHandler(null)
        // The listener belonged to this engine, so its sink goes with it.
        eventStreamHandler.onCancel(null)
    }
}
