/*
 * Stand-in for the Weibo SDK's (not served here) WeiboMultiMessage: the message a share sends.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
