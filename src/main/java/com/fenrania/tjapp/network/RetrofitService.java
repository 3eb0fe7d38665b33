/*
 * Builds a single lazily created Retrofit client whose base URL is read from resources through
 * MyApplication's context and whose Gson converter parses the replies. Callers get service
 * interfaces through getInstance().create(...). A custom callback executor posts every Retrofit
 * callback to a main-looper Handler, so enqueue callbacks can touch views directly.
 */
package com.fenrania.tjapp.network;

import android.os.Handler;
import android.os.Looper;

import com.fenrania.tjapp.MyApplication;
import com.fenrania.tjapp.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app. The backend's base URL is the string resource base_url;
 * replies are handed to the main thread.
 */
public class RetrofitService {

    private static RetrofitService instance;

    private final Retrofit retrofit;

    private RetrofitService() {
        String baseUrl = MyApplication.getContext().getString(R.string.base_url);
        final Handler handler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Retrofit runs Call.enqueue callbacks on this executor; posting them to
                        // the main looper's handler delivers them on the UI thread.
                        handler.post(command);
                    }
                })
                .build();
    }

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each build
     * a client.
     */
    public static synchronized RetrofitService getInstance() {
        if (instance == null) {
            instance = new RetrofitService();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
