/* Stands in for the Taobao SDK's TaeWebViewUiSettings, passed through to the trade service's item pages. */
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
