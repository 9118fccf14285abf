/*
 * Reports root access by delegating to RootCmd.haveRoot's su-binary check.
 */
package com.ixrivex.xiaozhidashuapplication.newpart;

import com.ixrivex.xiaozhidashuapplication.RootCmd;

public class NewUtils {
    public static boolean isRoot() {
        return RootCmd.haveRoot();
    }
}
