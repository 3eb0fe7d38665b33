package com.fenrania.tjapp.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.util.DataParseUtil;

/**
 * A row of the server's lists, built from the row map; key "id".
 */
public class Bean {

    private String id;

    public Bean(Map map) {
        id = DataParseUtil.getString(map.get("id"));
    }

    public String getId() {
        return id;
    }

    /**
     * A time in epoch milliseconds as "yyyy-MM-dd HH:mm"; "" when the row has none.
     */
    protected static String formatTime(Object millis) {
        // Only a missing key gives "". Text that is no number becomes 0, the epoch start, shown in
        // the device's time zone. Locale.ROOT keeps the digits ASCII whatever the device language.
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
                .format(new Date(DataParseUtil.toLong(millis)));
    }
}
