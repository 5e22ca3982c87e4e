/*
 * Declares one callback that pushes an integer broadcast state to its implementer.
 */
package com.melnotia.maimai.module.setting;

public interface SettingsView {
    void setBroadcastState(int state);
}
