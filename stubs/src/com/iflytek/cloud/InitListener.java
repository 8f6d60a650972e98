/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no package registry serves:
 * the engine's start-up callback. Code 0 means the engine is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
