/*
 * Stand-in for ShareSDK 2.x (cn.sharesdk), which no registry here serves. Sign-in is plain: it
 * completes at once with a local account of the platform and hands back its auth data.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
