/*
 * A Serializable type with no fields; an instance carries no data.
 */
package com.melnotia.maimai.net.model.family;

import java.io.Serializable;

public class UserFamilyItemInfo implements Serializable {
}
