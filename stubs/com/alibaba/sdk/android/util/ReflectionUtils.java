/* Stands in for the Alibaba SDK's ReflectionUtils: classes and instances by name. */
package com.alibaba.sdk.android.util;

import java.util.HashMap;
import java.util.Map;

public class ReflectionUtils {

	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

	static {
		PRIMITIVES.put("int", int.class);
		PRIMITIVES.put("long", long.class);
		PRIMITIVES.put("boolean", boolean.class);
		PRIMITIVES.put("double", double.class);
		PRIMITIVES.put("float", float.class);
		PRIMITIVES.put("short", short.class);
		PRIMITIVES.put("byte", byte.class);
		PRIMITIVES.put("char", char.class);
	}

	public static Class<?>[] toClasses(String[] names) throws ClassNotFoundException {
		Class<?>[] classes = new Class<?>[names.length];
		for (int i = 0; i < names.length; i++) {
			Class<?> primitive = PRIMITIVES.get(names[i]);
			classes[i] = primitive != null ? primitive : Class.forName(names[i]);
		}
		return classes;
	}

	/** null when the class or constructor is missing or the constructor fails. */
	public static Object newInstance(String className, String[] parameterTypes, Object[] args) {
		try {
			return Class.forName(className).getConstructor(toClasses(parameterTypes)).newInstance(args);
		} catch (Exception e) {
			return null;
		}
	}
}
