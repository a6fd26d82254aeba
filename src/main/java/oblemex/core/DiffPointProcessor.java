/*
 * Receives each difference point reported while a scope is scanned.
 */
package oblemex.core;

public interface DiffPointProcessor {
	void processDiffPoint(DiffPoint diffPoint);
}
