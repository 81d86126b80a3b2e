/*
 * Inherits all WeChat callback handling from WXCallbackActivity under its own activity class name.
 */
package com.fensatia.center.utils;

public class WXEntryActivity extends WXCallbackActivity {
}
