/*
 * Stand-in for the QQ open SDK's (not served here) UiError: a failed QQ call.
 */
package com.tencent.tauth;

public class UiError {
}
