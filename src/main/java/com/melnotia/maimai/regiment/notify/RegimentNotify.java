/*
 * Empty serializable type; it declares no fields and carries no data itself.
 */
package com.melnotia.maimai.regiment.notify;

import java.io.Serializable;

public class RegimentNotify implements Serializable {
}
