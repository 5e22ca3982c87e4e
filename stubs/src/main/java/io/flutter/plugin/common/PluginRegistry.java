// Stand-in for Flutter's PluginRegistry: the listener of activity results that the host hands on.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface ActivityResultListener {
        /** True when the listener has handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
