/*
 * Plain holder for connection settings; maxRetries defaults to 3.
 */
package com.dallavan.video_common.config;

public class ConnectionConfig {
    public String host;
    public int port;
    public String username;
    public String password;
    public int maxRetries = 3;
}
