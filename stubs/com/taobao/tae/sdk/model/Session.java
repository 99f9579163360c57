/* Stands in for the Taobao SDK's old Session type. */
package com.taobao.tae.sdk.model;

public interface Session {
}
