// Stand-in for Baidu speech recognition (com.baidu.speech), an SDK no registry serves: see EventManagerFactory.
package com.baidu.speech;

/** Takes commands ("asr.start", "asr.stop", "asr.cancel", ...) and reports to its listeners. */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
