/*
 * Keeps a synchronized, process-wide registry of point processors keyed by string id. Entries are
 * either stored directly or created by reflection from a class name. Storing or creating one under
 * an id already in use replaces the earlier entry, and getDefault returns whatever sits under
 * "default".
 */
package oblemex.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DiffPointProcessorFactory {
	private static final String DEFAULT_ID = "default";

	private static Map<String, DiffPointProcessor> instances = 
		Collections.synchronizedMap(new HashMap<String, DiffPointProcessor>());
	
	public static DiffPointProcessor get(String id) {
		return instances.get(id);
	}

	public static DiffPointProcessor set(String id, DiffPointProcessor processor) {
		return instances.put(id, processor);
	}

	public static void clear() {
		instances.clear();
	}

	public static DiffPointProcessor instantiate(String className, String id) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> clazz = Class.forName(className);
		// The class needs an accessible no-argument constructor. A class that does not implement
		// the interface fails this cast with ClassCastException before anything is registered.
		DiffPointProcessor instance = (DiffPointProcessor)clazz.newInstance();
		instances.put(id, instance);
		return instance;
	}
	
	public static DiffPointProcessor getDefault() {
		return get(DEFAULT_ID);
	}
}
