/* Stands in for the Alibaba SDK's PluginConfigurations: one plugin's properties, with listeners told of each change. */
package com.alibaba.sdk.android.plugin.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfigurations {

	public interface PropertyChangeListener {
		void propertyChanged(Map<String, Object> changed);
	}

	private final Map<String, String> values = new HashMap<String, String>();
	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public synchronized void registerGlobalPropertyChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void setProperty(String key, String value) {
		List<PropertyChangeListener> copy;
		synchronized (this) {
			values.put(key, value);
			copy = new ArrayList<PropertyChangeListener>(listeners);
		}
		Map<String, Object> changed = new HashMap<String, Object>();
		changed.put(key, value);
		for (PropertyChangeListener l : copy) {
			l.propertyChanged(changed);
		}
	}

	public synchronized String getStringValue(String key) {
		return values.get(key);
	}

	public synchronized int getIntValue(String key, int defaultValue) {
		String value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
