/*
 * Holds a static, synchronized registry of unit processors by id and chooses the scope a
 * comparison starts from. For two regular files, createInitialScope first asks the default
 * processor, if it is a ScopedDiffUnitProcessor, to build a scope from the files' contents under a
 * combined name. If that yields no scope, or either input is not a regular file, it falls back to
 * a FileDiffScope over the two paths.
 */
package oblemex.core;

import oblemex.scope.FileDiffScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The DiffUnitProcessorFactory keeps track of the registered DiffUnitProcessors.
 */
public class DiffUnitProcessorFactory {
	public static final String DEFAULT_ID = "default";
	private static final Logger log = Logger.getLogger(DiffUnitProcessorFactory.class);
	
	/**
	 * Shared by all callers; the wrapper makes single calls atomic, but not sequences such as get
	 * followed by set.
	 */
	private static Map<String, DiffUnitProcessor> instances = 
		Collections.synchronizedMap(new HashMap<String, DiffUnitProcessor>());
	
	public static DiffUnitProcessor get(String id) {
		return instances.get(id);
	}

	public static DiffUnitProcessor set(String id, DiffUnitProcessor processor) {
		return instances.put(id, processor);
	}

	public static void clear() {
		instances.clear();
	}

	/**
	 * Needs an accessible no-argument constructor; a class not implementing DiffUnitProcessor
	 * throws ClassCastException and is not registered.
	 */
	public static DiffUnitProcessor instantiate(String className, String id) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> clazz = Class.forName(className);
		DiffUnitProcessor instance = (DiffUnitProcessor)clazz.newInstance();
		instances.put(id, instance);
		return instance;
	}
	
	public static DiffUnitProcessor getDefault() {
		return get(DEFAULT_ID);
	}
	
	public static DiffScope createInitialScope(File leftFile, File rightFile) {
		DiffScope scope = null;
		
		// If the inputs specify two files, chances are they are the same
		// document type. Attempt to create a scope from the contents.
		if (leftFile.isFile() && rightFile.isFile()) {
			scope = createScopeFromFileContents(leftFile, rightFile);
		}
		
		// If the scope cannot be determined from the contents, fallback
		// to the default scope.
		if (scope == null) {
			scope = new FileDiffScope(leftFile, rightFile);
		}
		
		return scope;
	}
	
	/**
	 * Returns null when there is no default processor or it is not a ScopedDiffUnitProcessor, when
	 * a file cannot be opened, or when createScope returns null.
	 */
	private static DiffScope createScopeFromFileContents(File leftFile, File rightFile) {
		DiffScope scope = null;
		DiffUnitProcessor unitProcessor = getDefault();
		if (unitProcessor instanceof ScopedDiffUnitProcessor) {
			ScopedDiffUnitProcessor sdup = (ScopedDiffUnitProcessor)unitProcessor;
			String leftName = leftFile.getName();
			String rightName = rightFile.getName();
			
			// Calculate the longest common suffix to transform "ABC.p.xml" and 
			// "ABC.q.xml" to "[ABC.p,ABC.q].xml".
			int suffixLen = longestCommonSuffixLength(leftName, rightName);
			String path;
			// Holds when the whole left name is a suffix of the right name. Identical names such
			// as "a.xml" and "a.xml" give "a.xml", and "a.xml" against "ba.xml" also gives
			// "a.xml".
			if (suffixLen == leftName.length()) {
				path = leftName;
			}
			else {
				// The prefix on one side can be empty, e.g. "ba.xml" and "a.xml" share 5
				// characters and give "[b,]a.xml".
				StringBuilder pathBuilder = new StringBuilder();
				pathBuilder.append("[");
				pathBuilder.append(leftName.substring(0, leftName.length() - suffixLen));
				pathBuilder.append(",");
				pathBuilder.append(rightName.substring(0, rightName.length() - suffixLen));
				pathBuilder.append("]");
				pathBuilder.append(leftName.substring(leftName.length() - suffixLen));
				path = pathBuilder.toString();
			}
			
			InputStream leftStream = null;
			InputStream rightStream = null;
			// Once createScope returns a scope, these streams are left open for that scope to
			// read; if the right file fails to open, the left stream is closed below.
			try {
				leftStream = new FileInputStream(leftFile);
				rightStream = new FileInputStream(rightFile);
				scope = sdup.createScope(path,  leftStream, rightStream);
			}
			catch (IOException ex) {
				log.error("Failure reading from specified files", ex);
			}
			finally {
				// Without a scope nothing else owns the streams, so they are closed here.
				if (scope == null) {
					if (leftStream != null) {
						try { leftStream.close(); } catch (Exception ex) {}
					}
					if (rightStream != null) {
						try { rightStream.close(); } catch (Exception ex) {}
					}
				}
			}
		}
		
		return scope;
	}
	
	/**
	 * Compares characters from the ends of both strings until they differ or one string runs out.
	 * The result never exceeds the shorter length. E.g. "ab.xml" and "cb.xml" give 5, and an empty
	 * string gives 0.
	 */
	public static int longestCommonSuffixLength(String s, String t) {
		int i = s.length() - 1;
		int j = t.length() - 1;
		for (; i >= 0 && j >= 0; --i, --j) {
	         if (s.charAt(i) != t.charAt(j)) {
	        	 return s.length() - (i + 1);
	         }
	    }
		
		return s.length() - (i + 1);
	}
}
