// Stand-in for Flutter's BinaryMessenger, the host side of the channels. Flutter encodes each call
// into bytes for the Dart side; here there is no Dart side, so calls pass as MethodCall objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** The handler that answers the host's calls on this channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the plug-in to the host on this channel. */
    void send(String channel, MethodCall call);
}
