/*
 * Stand-in for the Weibo SDK's (not served here) WbConnectErrorMessage: a failed authorize.
 */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
