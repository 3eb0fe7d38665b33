package app.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 格式化器配置
 */
public class LogFormatHolder {

    public static Gson formatter;

    /**
     * Built lazily on first call. Without synchronization, concurrent first calls may each build
     * one.
     */
    public static Gson getFormatter() {
        if (formatter == null) {
            formatter = new GsonBuilder()
                     .excludeFieldsWithModifiers(1,4,8,16)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return formatter;
    }
}
