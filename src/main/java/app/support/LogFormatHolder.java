/*
 * Lazily builds one shared Gson that skips public, protected, static and final fields, so only
 * private or package-private instance fields are written. Dates use the yyyy-MM-dd HH:mm:ss form.
 */
package app.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * 格式化器配置
 */
public class LogFormatHolder {

    public static Gson formatter;

    public static Gson getFormatter() {
        if (formatter == null) {
            formatter = new GsonBuilder()
                     .excludeFieldsWithModifiers(Modifier.PUBLIC, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return formatter;
    }
}
