package app.support;

import n4.Formatter;
import n4.FormatterBuilder;

/**
 * 格式化器配置
 */
public class LogFormatHolder {

    public static Formatter formatter;

    /**
     * Built lazily on first call. Without synchronization, concurrent first calls may each build
     * one.
     */
    public static Formatter getFormatter() {
        if (formatter == null) {
            formatter = new FormatterBuilder()
                     .withModifiers(1,4,8,16)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .build();
        }
        return formatter;
    }
}
