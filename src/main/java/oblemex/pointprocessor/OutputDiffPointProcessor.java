package oblemex.pointprocessor;

import oblemex.core.DiffPoint;
import oblemex.core.DiffPointProcessor;

/**
 * Prints each difference to standard output as "path: message".
 */
public class OutputDiffPointProcessor implements DiffPointProcessor {

	@Override
	public void processDiffPoint(DiffPoint diffPoint) {
		String scopedPath = diffPoint.getDiffUnit().getScopedPath();
		String message = diffPoint.getMessage();
		
		System.out.println(scopedPath + ": " + message);
	}
}
