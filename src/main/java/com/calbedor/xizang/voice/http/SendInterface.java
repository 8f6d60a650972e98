/*
 * Declares one method that sends a GET request to a URL and returns a String.
 */
package com.calbedor.xizang.voice.http;

public interface SendInterface {

    public   String sendGetRequest(String url);
}
