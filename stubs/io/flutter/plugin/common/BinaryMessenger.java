// Stand-in for the Flutter engine, which no registry here serves.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Channels leave their handlers here under their names; the host plays the Dart side through it. */
public class BinaryMessenger {
    /** Answered by invokeMethod when the handler called notImplemented. */
    public static final Object NOT_IMPLEMENTED = new String("notImplemented");
    /** Answered by invokeMethod when the handler returned without answering. */
    public static final Object NO_ANSWER = new String("no answer");

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /**
     * Flutter's BinaryMessenger is an interface that sends encoded byte messages. This stub keeps
     * handlers by name and calls them directly with objects.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Calls a method as the Dart side does; a channel with no handler is not implemented. */
    public Object invokeMethod(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            return NOT_IMPLEMENTED;
        }
        Object[] answer = {NO_ANSWER};
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    /** Listens on an event channel as the Dart side does; events reach the given sink. */
    public void listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        // onListen always gets null arguments, while the Dart side can pass arguments.
        handler.onListen(null, sink);
    }
}
