// Stand-in for the CC component bus (com.billy.android:cc): a component that answers calls by action name.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /** Handles the call; true means the result is sent later with CC.sendCCResult. */
    boolean onCall(CC cc);
}
