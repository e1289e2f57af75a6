/*
 * Tests each plugin method through the stubbed engine and the stubbed ads SDK. JUnit builds a
 * fresh instance for every test, so each test gets its own messenger, plugin and event list, and
 * attach wires them together before the test runs. Calls go through the messenger on
 * "facebook_ads", and each answer is whatever the handler passed to success, or a BinaryMessenger
 * sentinel. Every event is a map holding type, action and tag. The tests expect type "10" for
 * interstitial ads and "11" for rewarded ads. For actions they expect "10" on load, "11" on a load
 * error, "13" on show, "12" on tap, "14" on close and "15" on rewarded completion.
 */
package flutter.ads

import android.app.Activity
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each job of the plugin, run through the channels as a Flutter engine joins it. */
@RunWith(RobolectricTestRunner::class)
class FlutterAdsPluginTest {
    private val messenger = BinaryMessenger()
    private val plugin = FlutterAdsPlugin()
    private val events = mutableListOf<Map<*, *>>()

    @Before
    fun attach() {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        // The listener must be added after the engine attach, because listen throws when no stream
        // handler is registered. The cast fails on any event that is not a map.
        messenger.listen("facebook_ads_event") { events.add(it as Map<*, *>) }
    }

    /**
     * The arguments are always a Map, even when empty, so a missing key reaches the handler as a
     * null argument.
     */
    private fun call(method: String, vararg arguments: Pair<String, Any>): Any = messenger.invokeMethod("facebook_ads", method, mapOf(*arguments))

    private fun event(type: String, action: String, tag: Any?) = mapOf("type" to type, "action" to action, "tag" to tag)

    /**
     * The default "123_456" passes the stub's digits_digits check, so the load succeeds. The
     * answer to the load is discarded and the tag from new is returned.
     */
    private fun newLoaded(kind: String, placementID: String = "123_456") =
            call("new${kind}Ad", "placementID" to placementID).also { call("load${kind}Ad", "tag" to it) }

    @Test
    fun attachingStartsTheSdkAndBothChannelsAndKeepsTheActivity() {
        // get(null) only works because the field is static, so the activity is held at class level
        // rather than per plugin.
        val activityField = FlutterAdsPlugin::class.java.getDeclaredField("activity").apply { isAccessible = true }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        assertSame(activity, activityField.get(null))
        plugin.onDetachedFromActivityForConfigChanges()
        val rotated = Robolectric.buildActivity(Activity::class.java).setup().get()
        // After a detach and reattach for a configuration change, the new activity replaces the
        // old one.
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(rotated))
        assertSame(rotated, activityField.get(null))

        // The stub's load fails until AudienceNetworkAds.initialize has run. A "loaded" event
        // here, rather than an error, shows that attaching initialized the SDK.
        val tag = newLoaded("Interstitial")
        assertEquals(listOf(event("10", "10", tag)), events)

        plugin.onDetachedFromActivity()
        // A full detach leaves the static field null.
        assertNull(activityField.get(null))
    }

    @Test
    fun detachingFromTheEngineUnsetsBothChannelsAndDropsItsListener() {
        plugin.onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        // The stub answers NOT_IMPLEMENTED only when the channel's handler is null, so this proves
        // the detach cleared the method handler.
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, call("getPlatformVersion"))
        // listen throws only when the stream handler is null, so this proves the stream handler
        // was cleared as well.
        assertThrows(IllegalStateException::class.java) { messenger.listen("facebook_ads_event") {} }
        val next = BinaryMessenger()
        // A second plugin on its own messenger loads an ad. Its event would reach this test's list
        // only if the first plugin's sink had survived the detach.
        FlutterAdsPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), next))
        next.invokeMethod("facebook_ads", "loadRewardedAd", mapOf("tag" to next.invokeMethod("facebook_ads", "newRewardedAd", mapOf("placementID" to "1_2"))))
        assertEquals(emptyList<Map<*, *>>(), events)
    }

    @Test
    fun platformVersionNamesTheAndroidRelease() {
        // Under Robolectric, RELEASE is the release of the emulated SDK level.
        assertEquals("Android ${Build.VERSION.RELEASE}", call("getPlatformVersion"))
    }

    @Test
    fun newAdsGetFresh32HexTagsEvenWithoutPlacement() {
        val tags = listOf(call("newInterstitialAd", "placementID" to "1_2"), call("newInterstitialAd"),
                call("newRewardedAd", "placementID" to "1_2"), call("newRewardedAd"))
        // For example, "0123456789abcdef0123456789abcdef": 32 lowercase hex digits and nothing
        // else.
        tags.forEach { assertTrue("$it", Regex("[0-9a-f]{32}").matches(it as String)) }
        // A set of size 4 means no two of the four tags are equal.
        assertEquals(4, tags.toSet().size)
    }

    @Test
    fun loadSendsLoadedOrErrorEventWithItsMessage() {
        // "not-a-placement" fails the stub's digits_digits check and "" fails its empty check, so
        // both of these loads send error events.
        val interstitial = newLoaded("Interstitial", "not-a-placement")
        val rewarded = newLoaded("Rewarded", "")
        val loaded = newLoaded("Rewarded")
        assertEquals(listOf(event("10", "11", interstitial), event("11", "11", rewarded), event("11", "10", loaded)),
                events.map { it.filterKeys { key -> key != "errMsg" } })
        assertTrue(events[0]["errMsg"].toString().contains("not-a-placement"))
        assertTrue(events[1]["errMsg"].toString().isNotEmpty())
    }

    /** Loads an ad, shows it, and the user taps it and closes it; answers its tag. */
    private fun showTapAndClose(kind: String) = newLoaded(kind).also { tag ->
        events.clear()
        // The load event was cleared just before this, so only the events from showing are
        // compared.
        call("show${kind}Ad", "tag" to tag)
        // performClick answers true only when a click listener ran. A true here also proves the ad
        // dialog is on screen.
        assertTrue(userOnAd(android.R.id.text1))
        assertTrue(userOnAd(android.R.id.closeButton))
        // The close button dismissed the dialog, so the latest dialog is no longer showing.
        assertNull(adOnScreen())
    }

    @Test
    fun interstitialShowsAndReportsImpressionTapAndClose() {
        val tag = showTapAndClose("Interstitial")
        // Show comes first, then tap, then close. Both of the stub's show callbacks together yield
        // a single "13" event.
        assertEquals(listOf(event("10", "13", tag), event("10", "12", tag), event("10", "14", tag)), events)
    }

    @Test
    fun rewardedShowsAndReportsImpressionCompletionTapAndClose() {
        val tag = showTapAndClose("Rewarded")
        // The stub completes a rewarded ad at show, so "15" follows "13" before any tap.
        assertEquals(listOf(event("11", "13", tag), event("11", "15", tag), event("11", "12", tag), event("11", "14", tag)), events)
    }

    @Test
    fun showBeforeLoadSendsNothing() {
        // The stub's show throws on an ad that is not loaded. The test expects no event and no
        // dialog, because the handler must not let that reach it.
        call("showInterstitialAd", "tag" to call("newInterstitialAd", "placementID" to "1_2"))
        call("showRewardedAd", "tag" to call("newRewardedAd", "placementID" to "1_2"))
        assertNull(adOnScreen())
        assertEquals(emptyList<Map<*, *>>(), events)
    }

    @Test
    fun adsAreValidOnlyWhileLoaded() {
        for (kind in listOf("Interstitial", "Rewarded")) {
            val tag = call("new${kind}Ad", "placementID" to "1_2")
            // Validity follows the stub's loaded flag: false after new, true after load, and false
            // again after show, because showDialog clears the flag.
            assertEquals(false, call("is${kind}AdValid", "tag" to tag))
            call("load${kind}Ad", "tag" to tag)
            assertEquals(true, call("is${kind}AdValid", "tag" to tag))
            call("show${kind}Ad", "tag" to tag)
            assertEquals(false, call("is${kind}AdValid", "tag" to tag))
        }
    }

    @Test
    fun destroyForgetsTheAdAndASecondDestroyDoesNothing() {
        for (kind in listOf("Interstitial", "Rewarded")) {
            val tag = newLoaded(kind)
            call("destroy${kind}Ad", "tag" to tag)
            assertEquals(false, call("is${kind}AdValid", "tag" to tag))
            call("destroy${kind}Ad", "tag" to tag)
            events.clear()
            // Once an ad is destroyed its tag is forgotten, so this load sends nothing, not even
            // the error event the stub would give.
            call("load${kind}Ad", "tag" to tag)
            assertEquals(emptyList<Map<*, *>>(), events)
        }
    }

    @Test
    fun missingOrUnknownTagsDoNothingAndAreNotValid() {
        newLoaded("Interstitial")
        newLoaded("Rewarded")
        events.clear()
        for (kind in listOf("Interstitial", "Rewarded")) {
            // The first case passes no tag at all. The second passes a well-formed tag that was
            // never issued.
            for (arguments in listOf(arrayOf(), arrayOf("tag" to "0123456789abcdef0123456789abcdef"))) {
                // Spreading the empty array sends an empty map, so the tag argument is null.
                for (method in listOf("load", "show", "destroy")) call("$method${kind}Ad", *arguments)
                assertEquals(false, call("is${kind}AdValid", *arguments))
            }
        }
        // Two loaded ads exist, yet none of the calls with an unknown tag puts one on screen.
        assertNull(adOnScreen())
        assertEquals(emptyList<Map<*, *>>(), events)
    }

    @Test
    fun twoAdsOnOnePlacementStayIndependent() {
        // The first ad on this placement is created but never loaded. The second is loaded, and
        // only the second's loaded event is expected.
        val first = call("newInterstitialAd", "placementID" to "1_2")
        val second = newLoaded("Interstitial", "1_2")
        assertNotEquals(first, second)
        assertEquals(false, call("isInterstitialAdValid", "tag" to first))
        call("destroyInterstitialAd", "tag" to first)
        // Destroying the first ad leaves the second valid, so ads are kept per tag, not per
        // placement.
        assertEquals(true, call("isInterstitialAdValid", "tag" to second))
        assertEquals(listOf(event("10", "10", second)), events)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        // Any method name the handler does not know gets notImplemented.
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, call("foo"))
    }

    @Test
    fun eventsSentBeforeAnyoneListensAreDropped() {
        // This load's event is sent while nobody listens.
        newLoaded("Rewarded")
        val heard = mutableListOf<Any>()
        messenger.listen("facebook_ads_event") { heard.add(it) }
        // A listener added later is not sent the event that was dropped earlier.
        assertEquals(emptyList<Any>(), heard)
        val tag = newLoaded("Rewarded")
        assertEquals(listOf(event("11", "10", tag)), heard)
    }
}
