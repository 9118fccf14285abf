/*
 * Process-wide singleton holding two volatile status flags, both false at start, for code on
 * different threads to share.
 */
package com.ixrivex.xiaozhidashuapplication;

public class StateVariable {
    private static final StateVariable instance = new StateVariable();
    public volatile boolean initFinished = false;
    public volatile boolean haveCheckUpdate = false;

    public static StateVariable getInstance() {
        return instance;
    }
}
