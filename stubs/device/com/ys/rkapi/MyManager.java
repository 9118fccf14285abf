// Stand-in for the tablet maker's device SDK (com.ys.rkapi). There is no vendor service here:
// bindAIDLService binds nothing, and the callback is kept but never called.
package com.ys.rkapi;

import android.content.Context;

public class MyManager {
    private static MyManager instance;
    private ServiceConnectedInterface connectInterface;

    public static synchronized MyManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyManager();
        }
        return instance;
    }

    public void bindAIDLService(Context context) {
    }

    public void setConnectClickInterface(ServiceConnectedInterface connectInterface) {
        this.connectInterface = connectInterface;
    }

    public interface ServiceConnectedInterface {
        void onConnect();
    }
}
