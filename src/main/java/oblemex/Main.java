/*
 * Command-line entry point: registers the default unit processor and an output point processor,
 * then builds a scope from the two given paths and scans it. Any argument count other than two
 * exits with status 1.
 */
package oblemex;

import oblemex.core.DiffPointProcessorFactory;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnitProcessorFactory;
import oblemex.pointprocessor.OutputDiffPointProcessor;
import oblemex.unitprocessor.DefaultDiffUnitProcessor;

import java.io.File;

/**
 * Compares the two paths given and prints each difference as "path: message".
 */
public class Main {
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: java -jar oblemex.jar LEFT RIGHT");
			System.exit(1);
		}
		
		// Registration must precede createInitialScope, which only picks an XML or zip scope when
		// the default unit processor can create scopes.
		DiffUnitProcessorFactory.set(DiffUnitProcessorFactory.DEFAULT_ID, new DefaultDiffUnitProcessor());
		DiffPointProcessorFactory.set("default", new OutputDiffPointProcessor());
		
		DiffScope scope = DiffUnitProcessorFactory.createInitialScope(new File(args[0]), new File(args[1]));
		scope.scan(DiffUnitProcessorFactory.getDefault(), DiffPointProcessorFactory.getDefault());
	}
}
