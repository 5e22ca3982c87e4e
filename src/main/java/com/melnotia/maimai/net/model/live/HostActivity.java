/*
 * Wraps a single ActivityItem in the field hostActivity, with nothing else.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class HostActivity implements Serializable {

    public ActivityItem hostActivity;

}
