package oblemex.core;

/**
 * A named value handed to a Configurable.
 */
public class ConfigProperty {
	private String name;
	private String value;
	
	public ConfigProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
