/*
 * Examines one diff unit, reports differences to the point processor and returns a DiffScope.
 */
package oblemex.core;

public interface DiffUnitProcessor {
	DiffScope processDiffUnit(DiffUnit diffUnit, DiffPointProcessor pointProcessor);
}
