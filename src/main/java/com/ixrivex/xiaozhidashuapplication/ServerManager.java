/*
 * Starts the local WebSocketServer (ServerSocket) on a given port.
 */
package com.ixrivex.xiaozhidashuapplication;

import java.net.InetSocketAddress;

// 本机的 WebSocket 服务，供本应用的页面（setting.html）保存设置
public class ServerManager {
    private ServerSocket serverSocket;

    // 端口被占用时由 ServerSocket.onError 记录，不抛出
    public void Start(int port) {
        serverSocket = new ServerSocket(new InetSocketAddress(port));
        // Set before start so the port can be bound again soon after a previous server closed it.
        serverSocket.setReuseAddr(true);
        serverSocket.start();
    }
}
