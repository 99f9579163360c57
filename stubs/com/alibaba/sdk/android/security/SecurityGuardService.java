/*
 * Stands in for the Alibaba SDK's SecurityGuardService: its dynamic data store, kept in the app's
 * private SharedPreferences (the original's hardware-bound encryption is not reproduced).
 */
package com.alibaba.sdk.android.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SecurityGuardService {

	private final SharedPreferences store;

	public SecurityGuardService(Context context) {
		store = context.getSharedPreferences("securityguard_dynamic_store", Context.MODE_PRIVATE);
	}

	public void putValueInDynamicDataStore(String key, byte[] value) {
		store.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
	}

	/** null when nothing is stored under the key. */
	public byte[] getByteArrayFromDynamicDataStore(String key) {
		String value = store.getString(key, null);
		return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
	}
}
