/*
 * Pairs a diff unit with a message describing one difference found in it.
 */
package oblemex.core;

public final class DiffPoint {
	private DiffUnit diffUnit;
	private String message;
	
	public DiffPoint(DiffUnit diffUnit, String message) {
		this.diffUnit = diffUnit;		
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public DiffUnit getDiffUnit() {
		return diffUnit;
	}
}
