/*
 * Stand-in for the Baidu social share SDK (com.baidu.cloudsdk), which no registry serves: the error
 * a share reports to its IBaiduListener.
 */
package com.baidu.cloudsdk;

public class BaiduException extends Exception {

    public BaiduException(String message) {
        super(message);
    }
}
