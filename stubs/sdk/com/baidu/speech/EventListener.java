// Stand-in for Baidu speech recognition (com.baidu.speech), an SDK no registry serves: see EventManagerFactory.
package com.baidu.speech;

/** Receives the recogniser's events ("asr.ready", "asr.partial", "asr.finish", ...). */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
