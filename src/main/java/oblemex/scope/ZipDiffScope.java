/*
 * Compares two zip archives read from a pair of streams in a single forward pass. Entries are
 * matched by name, like a merge of two sorted lists. Equal names become one paired unit; otherwise
 * the smaller name is reported alone and only its archive advances. Each unit receives the zip
 * streams positioned at its entry, so its data must be read while processDiffUnit runs, before the
 * next entry is fetched.
 */
package oblemex.scope;

import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnitProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * The ZipDiffScope looks for differences between zipped files
 */
public class ZipDiffScope implements DiffScope {
	private static final Logger log = Logger.getLogger(ZipDiffScope.class);
	
	private InputStream is1;
	private InputStream is2;
	private String path;
	
	public ZipDiffScope(String path, InputStream is1, InputStream is2) {
		this.path = path;
		this.is1 = is1;
		this.is2 = is2;
	}

	@Override
	public void scan(DiffUnitProcessor unitProcessor, DiffPointProcessor pointProcessor) {
		log.debug("Starting to scan scope " + path);
		
		ZipInputStream zis1 = new ZipInputStream(is1);
		ZipInputStream zis2 = new ZipInputStream(is2);
		try {
			ZipEntry e1 = zis1.getNextEntry();
			ZipEntry e2 = zis2.getNextEntry();

			// Walk both archives in parallel, pairing entries by name
			while (e1 != null || e2 != null) {
				// Once one archive runs out, each remaining entry of the other is reported alone,
				// one per loop pass.
				if (e1 == null)
				{
					ZipDiffUnit diffUnit = new ZipDiffUnit(this, null, zis2, null, e2);
					unitProcessor.processDiffUnit(diffUnit, pointProcessor);
					e2 = zis2.getNextEntry();
					continue;
				}					
				else if (e2 == null)
				{
					ZipDiffUnit diffUnit = new ZipDiffUnit(this, zis1, null, e1, null);
					unitProcessor.processDiffUnit(diffUnit, pointProcessor);
					e1 = zis1.getNextEntry();
					continue;
				}
				
				String entryName1 = e1.getName();
				String entryName2 = e2.getName();
				// Names are ordered with String.compareTo, so left [a, c] with right [b, c] gives
				// a left only, then b right only, then c paired.
				if (entryName1.equals(entryName2)) {
					ZipDiffUnit diffUnit = new ZipDiffUnit(this, zis1, zis2, e1, e2);
					unitProcessor.processDiffUnit(diffUnit, pointProcessor);
					
					e1 = zis1.getNextEntry();
					e2 = zis2.getNextEntry();
				}
				else if (entryName1.compareTo(entryName2) < 0) {
					ZipDiffUnit diffUnit = new ZipDiffUnit(this, zis1, null, e1, null);
					unitProcessor.processDiffUnit(diffUnit, pointProcessor);
					e1 = zis1.getNextEntry();
				}
				else {
					ZipDiffUnit diffUnit = new ZipDiffUnit(this, null, zis2, null, e2);
					unitProcessor.processDiffUnit(diffUnit, pointProcessor);
					e2 = zis2.getNextEntry();
				}
			}
		}
        catch (IOException ioe) {
        	// A read failure or a corrupt archive ends the walk at that point with a log entry.
        	// Units already handed out have been processed, and both streams are still closed
        	// below.
        	log.error("Failure scanning scope", ioe);
		}
		finally {
			if (zis1 != null) {
				try { zis1.close(); } catch (Exception ex) {}
			}
			if (zis2 != null) {
				try { zis2.close(); } catch (Exception ex) {}
			}
		}
		log.debug("Completed scan of scope " + path);
	}
	
	@Override
	public String getPath() {
		return path;
	}
}
