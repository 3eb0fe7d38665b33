// Stand-in for Baidu speech recognition (com.baidu.speech), a speech service no registry serves.
// It hears nothing: a recognition started with "asr.start" and ended with "asr.stop" finishes with the
// "no speech" error (error 3, sub_error 3101), unless a test has first said something with
// EventManagerFactory.say("..."); that text is then reported once, through the same events a
// recogniser sends (asr.ready, asr.partial with a final_result, asr.finish), on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    private static volatile String spoken;

    /** Test hook: what the user says next; heard by the next recognition, then forgotten. */
    public static void say(String text) {
        spoken = text;
    }

    public static EventManager create(Context context, String name) {
        return new AsrManager();
    }

    private static class AsrManager implements EventManager {
        private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        @Override
        public void registerListener(EventListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            switch (name) {
                case "asr.start":
                    handler.removeCallbacksAndMessages(null);
                    running = true;
                    post("asr.ready", "{}");
                    break;
                case "asr.stop":
                    if (!running) {
                        return;
                    }
                    running = false;
                    String text = spoken;
                    spoken = null;
                    if (text != null) {
                        post("asr.partial", result(text));
                        post("asr.finish", finish(0, 0, "Speech Recognize success."));
                    } else {
                        post("asr.finish", finish(3, 3101, "no speech detected"));
                    }
                    break;
                case "asr.cancel":
                    // A cancelled recognition reports nothing more.
                    running = false;
                    handler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }

        private void post(final String name, final String params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }

        private static String result(String text) {
            try {
                return new JSONObject()
                        .put("results_recognition", new JSONArray().put(text))
                        .put("result_type", "final_result")
                        .put("best_result", text)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String finish(int error, int subError, String desc) {
            try {
                return new JSONObject()
                        .put("error", error)
                        .put("sub_error", subError)
                        .put("desc", desc)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
