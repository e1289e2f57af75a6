/*
 * Drives the plugin from a plain text script so its behaviour can be watched without a Flutter
 * app. The two helper functions find the ad on screen, because the ads stub shows an ad as the
 * most recent Dialog, and click one of its views by id. play attaches the plugin to an engine
 * binding built on the stub messenger, then to a Robolectric activity, and subscribes to the event
 * channel. It then replays the script, printing each call, the handler's answer and every event in
 * the order they happen. Each answer is stored under its 1-based line number, so a later line can
 * pass back a tag returned earlier.
 */
package flutter.ads

import android.app.Activity
import android.app.Dialog
import android.view.View
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The ad on screen, if one is showing. */
fun adOnScreen(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The user taps the ad on screen (android.R.id.text1) or closes it (android.R.id.closeButton). */
fun userOnAd(viewId: Int): Boolean = adOnScreen()?.findViewById<View>(viewId)?.performClick() ?: false

/**
 * Does the Flutter host's part, with Robolectric as the Android host: attaches the plugin as an
 * engine does and plays the Dart app from the calls file named by -Dcalls=FILE, one call a line:
 * `METHOD key=value ...`, where a value `$N` stands for the answer of line N, or `tap` and `close`
 * on the ad on screen. Run by name: mvn -B -q test -Dtest=ExampleHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun play() {
        // With no -Dcalls property, error() throws IllegalStateException, so the test fails before
        // anything is attached.
        val calls = File(System.getProperty("calls") ?: error("Name the calls file: -Dcalls=FILE"))
        val messenger = BinaryMessenger()
        val plugin = FlutterAdsPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        // setup() takes the Robolectric activity through create, start and resume before it is
        // handed over.
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        // This must come after onAttachedToEngine, because the stub's listen throws
        // IllegalStateException when no stream handler is registered under that name.
        messenger.listen("facebook_ads_event") { event -> println("    event $event") }

        val answers = mutableMapOf<Int, Any?>()
        calls.readLines().forEachIndexed { index, line ->
            val words = line.trim().split(Regex("\\s+"))
            // A blank line splits to a single empty word, so blank lines and lines starting with #
            // are skipped without a number being printed or stored.
            if (words[0].isEmpty() || words[0].startsWith("#")) return@forEachIndexed
            // index + 1 is the same number a later `$N` refers to.
            println("${index + 1}: ${line.trim()}")
            when (words[0]) {
                "tap" -> if (!userOnAd(android.R.id.text1)) println("    no ad on screen")
                "close" -> if (!userOnAd(android.R.id.closeButton)) println("    no ad on screen")
                else -> {
                    // A word with no "=" becomes both key and value, because substringBefore and
                    // substringAfter give back the whole word. A `$N` that points at a tap, close,
                    // comment or later line gives null. A non-numeric N throws
                    // NumberFormatException.
                    val arguments = words.drop(1).associate { word ->
                        val value = word.substringAfter("=")
                        word.substringBefore("=") to if (value.startsWith("$")) answers[value.drop(1).toInt()] else value
                    }
                    // The answer can also be one of the stub's sentinels, which print as
                    // "notImplemented" or "no answer".
                    val answer = messenger.invokeMethod("facebook_ads", words[0], arguments)
                    answers[index + 1] = answer
                    println("    answer $answer")
                }
            }
        }
        // Only the activity is detached. The engine side stays attached until the JVM ends.
        plugin.onDetachedFromActivity()
    }
}
