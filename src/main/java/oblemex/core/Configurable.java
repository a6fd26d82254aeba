/*
 * Lets an object take configuration properties one by one, then check them together.
 */
package oblemex.core;

public interface Configurable {
	void addProperty(ConfigProperty property) throws IllegalConfigException;
	void validateProperties() throws IllegalConfigException;
}
