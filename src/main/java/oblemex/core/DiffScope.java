/*
 * A region to compare, walked by scan, which hands each unit to the unit processor.
 */
package oblemex.core;

public interface DiffScope {
	void scan(DiffUnitProcessor unitProcessor, DiffPointProcessor pointProcessor);
	String getPath();
}
