/*
 * A Serializable type with no fields; an instance carries no data.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RechargeBagConfig implements Serializable {
}
