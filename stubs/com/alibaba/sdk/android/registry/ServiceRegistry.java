/* Stands in for the Alibaba SDK's service registry: services kept by the interfaces they are registered under, with optional properties. */
package com.alibaba.sdk.android.registry;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServiceRegistry {

	private static final class Entry {
		final Class<?>[] types;
		final Object service;
		final Map<String, String> properties;

		Entry(Class<?>[] types, Object service, Map<String, String> properties) {
			this.types = types;
			this.service = service;
			this.properties = properties == null ? Collections.<String, String>emptyMap() : properties;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public synchronized void registerService(Class<?>[] types, Object service, Map<String, String> properties) {
		entries.add(new Entry(types, service, properties));
	}

	/** The first service registered under the type, or null. */
	public <T> T getService(Class<T> type) {
		T[] services = getServices(type, null);
		return services.length == 0 ? null : services[0];
	}

	/** Every service registered under the type whose properties hold all of filter (null: no filter). */
	@SuppressWarnings("unchecked")
	public synchronized <T> T[] getServices(Class<T> type, Map<String, String> filter) {
		List<T> found = new ArrayList<T>();
		for (Entry e : entries) {
			for (Class<?> t : e.types) {
				if (t == type && (filter == null || e.properties.entrySet().containsAll(filter.entrySet()))) {
					found.add((T) e.service);
					break;
				}
			}
		}
		return found.toArray((T[]) Array.newInstance(type, found.size()));
	}
}
