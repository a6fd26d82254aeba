/*
 * Compares two file-system trees by walking them in step. Where both sides are directories it
 * recurses into the union of their child names. Every other pair, whether two files, a missing
 * entry on one side, or a file against a directory, becomes one FileDiffUnit handed to the unit
 * processor. The roots are kept so that units can report paths relative to the left root.
 */
package oblemex.scope;

import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnit;
import oblemex.core.DiffUnitProcessor;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The FileDiffScope looks for differences between files and directories
 */
public class FileDiffScope implements DiffScope {
	private static final Logger log = Logger.getLogger(FileDiffScope.class);
	
	private File root1;
	private File root2;
	
	public FileDiffScope(File root1, File root2) {
		this.root1 = root1;
		this.root2 = root2;
	}

	@Override
	public void scan(DiffUnitProcessor unitProcessor, DiffPointProcessor pointProcessor) {
		String path = getPath();
		log.debug("Starting to scan scope " + path);
		scan(root1, root2, unitProcessor, pointProcessor);
		log.debug("Completed scan of scope " + path);
	}
	
	private void scan(File f1, File f2, DiffUnitProcessor unitProcessor, DiffPointProcessor pointProcessor) {
		if (f1.isDirectory() && f2.isDirectory()) {
			// The sorted set lists each name found on either side once and visits names in order.
			// A name missing on one side yields a File that does not exist, which the unit sees
			// through leftExists or rightExists.
			SortedSet<String> names = new TreeSet<String>();
			names.addAll(Arrays.asList(f1.list()));
			names.addAll(Arrays.asList(f2.list()));
			
			for (Iterator<String> it = names.iterator(); it.hasNext();) {
				String name = it.next();
				File c1 = new File(f1, name);
				File c2 = new File(f2, name);
				scan(c1, c2, unitProcessor, pointProcessor);
			}
		}
		else {
			DiffUnit diffUnit = new FileDiffUnit(this, f1, f2);
			unitProcessor.processDiffUnit(diffUnit, pointProcessor);
		}
	}
	
	File getLeftRoot() {
		return root1;
	}
	
	File getRightRoot() {
		return root2;
	}
	
	@Override
	public String getPath() {
		return "[" + root1.getPath() + "," + root2.getPath() + "]";
	}
}
