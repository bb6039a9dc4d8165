// A stand-in for the TVBus P2P engine's listener interface, which can't be had here.
package com.tvbus.engine;

/**
 * Cada relatório do motor chega como uma string JSON.
 */
public interface TVListener {
    void onInited(String result);

    void onStart(String result);

    void onPrepared(String result);

    void onInfo(String result);

    void onStop(String result);

    void onQuit(String result);
}
