/*
 * Device-admin receiver that keeps every DeviceAdminReceiver default unchanged.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.admin.DeviceAdminReceiver;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
