package com.melnotia.maimai.log;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Locale;

/** One network-trace row waiting for upload; text is the line that is sent. */
@Entity(tableName = "log_item")
public class LogItem {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String text;

    /** A row "time|type|traceId|uri|httpCode|bizCode". */
    public static LogItem create(String type, long traceId, String uri, int httpCode, int bizCode) {
        LogItem item = new LogItem();
        item.text = String.format(Locale.ENGLISH, "%d|%s|%d|%s|%d|%d",
                System.currentTimeMillis(), type, traceId, uri, httpCode, bizCode);
        return item;
    }

    @Override
    public String toString() {
        return "LogItem{" + id + ", " + text + '}';
    }
}
