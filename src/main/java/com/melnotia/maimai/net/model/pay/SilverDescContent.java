/*
 * A title and content pair. SilverInfo uses it for both useSilver and getSilver.
 */
package com.melnotia.maimai.net.model.pay;

import java.io.Serializable;

public class SilverDescContent implements Serializable {
    public String title;
    public String content;

}
