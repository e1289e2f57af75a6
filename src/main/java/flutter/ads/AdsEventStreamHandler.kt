/*
 * Holds the Flutter event sink while a Dart listener is attached. Events sent before onListen or
 * after onCancel are silently dropped.
 */
package flutter.ads

import io.flutter.plugin.common.EventChannel

class AdsEventStreamHandler : EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        this.eventSink = eventSink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    fun sendEvent(event: Any) {
        eventSink?.success(event)
    }
}
