package com.github.lzyzsd.jsbridge;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface LoadFinishListener {
    void onFinish();
}
