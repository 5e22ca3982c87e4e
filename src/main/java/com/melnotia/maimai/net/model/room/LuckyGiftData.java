/*
 * Holds a list of LuckyGiftDetail entries.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;
import java.util.List;

public class LuckyGiftData implements Serializable {
    public List<LuckyGiftDetail> list;
}
