/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaRank implements Serializable {
}
