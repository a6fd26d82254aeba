/*
 * Decides what to compare for a unit and reports each difference as a DiffPoint to the given point
 * processor. processDiffUnit first checks one-sided existence. It then dispatches on the XML unit
 * kind: doctype, node type, name and value, or attribute value. After that it checks file against
 * directory. A pair of plain files goes to processFiles, which either opens a nested XML or zip
 * scope through createScope and scans it with this same processor, or compares the bytes. I/O
 * failures are logged and never reported as differences.
 */
package oblemex.unitprocessor;

import oblemex.core.DiffPoint;
import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnit;
import oblemex.core.ScopedDiffUnitProcessor;
import oblemex.scope.XMLAttributeDiffUnit;
import oblemex.scope.XMLDiffScope;
import oblemex.scope.XMLDocumentDiffUnit;
import oblemex.scope.XMLNodeDiffUnit;
import oblemex.scope.ZipDiffScope;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * Compares each unit by its kind, and opens XML and zip files as scopes of their own.
 */
public class DefaultDiffUnitProcessor implements ScopedDiffUnitProcessor {
	private static final Logger log = Logger.getLogger(DefaultDiffUnitProcessor.class);

	/**
	 * Chooses the scope by the path's suffix; null for anything but ".xml" and ".zip".
	 */
	@Override
	public DiffScope createScope(String path, InputStream is1, InputStream is2) {
		// The suffix test is case-sensitive, so "A.XML" or "B.ZIP" is compared as plain bytes.
		if (path.endsWith(".xml")) {
			return new XMLDiffScope(path, is1, is2);
		}
		else if (path.endsWith(".zip")) {
			return new ZipDiffScope(path, is1, is2);
		}
		return null;
	}

	/**
	 * Returns the nested scope it scanned for an XML or zip file, else null.
	 */
	@Override
	public DiffScope processDiffUnit(DiffUnit diffUnit, DiffPointProcessor pointProcessor) {
		// Checked first so that one-sided units never reach the kind checks below, which read both
		// sides; an attribute present only on the left is reported as "only in left".
		if (diffUnit.leftExists() != diffUnit.rightExists()) {
			report(diffUnit, diffUnit.leftExists() ? "only in left" : "only in right", pointProcessor);
		}
		else if (diffUnit instanceof XMLDocumentDiffUnit) {
			XMLDocumentDiffUnit documentUnit = (XMLDocumentDiffUnit)diffUnit;
			// describe maps a missing doctype to "none", so two documents without one compare
			// equal.
			String doctype1 = describe(documentUnit.getLeftDoctype());
			String doctype2 = describe(documentUnit.getRightDoctype());
			if (!doctype1.equals(doctype2)) {
				report(diffUnit, "doctype differs: " + doctype1 + " != " + doctype2, pointProcessor);
			}
		}
		else if (diffUnit instanceof XMLNodeDiffUnit) {
			Node n1 = ((XMLNodeDiffUnit)diffUnit).getLeftNode();
			Node n2 = ((XMLNodeDiffUnit)diffUnit).getRightNode();
			// A type or name mismatch is reported once and the value check is skipped, e.g. "item"
			// against "thing".
			if (n1.getNodeType() != n2.getNodeType() || !n1.getNodeName().equals(n2.getNodeName())) {
				report(diffUnit, "node differs: " + n1.getNodeName() + " != " + n2.getNodeName(), pointProcessor);
			}
			else if (n1.getNodeType() != Node.ELEMENT_NODE && !Objects.equals(n1.getNodeValue(), n2.getNodeValue())) {
				report(diffUnit, "value differs: " + quote(n1.getNodeValue()) + " != " + quote(n2.getNodeValue()), pointProcessor);
			}
		}
		else if (diffUnit instanceof XMLAttributeDiffUnit) {
			String value1 = ((XMLAttributeDiffUnit)diffUnit).getLeftAttributeNode().getNodeValue();
			String value2 = ((XMLAttributeDiffUnit)diffUnit).getRightAttributeNode().getNodeValue();
			if (!value1.equals(value2)) {
				report(diffUnit, "attribute value differs: " + quote(value1) + " != " + quote(value2), pointProcessor);
			}
		}
		else if (diffUnit.leftIsDir() != diffUnit.rightIsDir()) {
			report(diffUnit, diffUnit.leftIsDir() ? "directory in left, file in right" : "file in left, directory in right", pointProcessor);
		}
		else if (!diffUnit.leftIsDir()) {
			return processFiles(diffUnit, pointProcessor);
		}
		return null;
	}
	
	/**
	 * Scans an XML or zip pair as a scope of its own, else compares the bytes.
	 */
	private DiffScope processFiles(DiffUnit diffUnit, DiffPointProcessor pointProcessor) {
		InputStream is1 = null;
		InputStream is2 = null;
		try {
			// Opening a missing side throws FileNotFoundException, an IOException that is logged
			// below.
			is1 = diffUnit.getLeftInputStream();
			is2 = diffUnit.getRightInputStream();
			// The scoped path carries the suffix, so "z.zip/doc.xml" yields an XML scope nested in
			// the zip.
			DiffScope scope = createScope(diffUnit.getScopedPath(), is1, is2);
			if (scope != null) {
				// Scanning with this processor makes nesting recursive, so XML inside a zip is
				// compared node by node.
				scope.scan(this, pointProcessor);
				return scope;
			}
			if (!sameContent(is1, is2)) {
				report(diffUnit, "content differs", pointProcessor);
			}
		}
		catch (IOException ioe) {
			// Only logged: the pair gets no DiffPoint, so the output is silent about it.
			log.error("Failure comparing " + diffUnit.getScopedPath(), ioe);
		}
		finally {
			// A scope has closed both streams already; closing again does no harm.
			if (is1 != null) {
				try { is1.close(); } catch (Exception ex) {}
			}
			if (is2 != null) {
				try { is2.close(); } catch (Exception ex) {}
			}
		}
		return null;
	}
	
	/**
	 * Reads both streams byte by byte in lockstep and stops at the first mismatch or when both end
	 * together. For "a" against "ab", the first reads match, then -1 meets 'b' and the result is
	 * false. The buffered wrappers are not closed here; processFiles closes the underlying
	 * streams.
	 */
	private static boolean sameContent(InputStream is1, InputStream is2) throws IOException {
		InputStream bis1 = new BufferedInputStream(is1);
		InputStream bis2 = new BufferedInputStream(is2);
		int b;
		do {
			b = bis1.read();
			if (b != bis2.read()) {
				return false;
			}
		} while (b != -1);
		return true;
	}
	
	/**
	 * Name, public id and system id, or "none" when the document declares no doctype.
	 */
	private static String describe(DocumentType doctype) {
		if (doctype == null) {
			return "none";
		}
		// Absent ids print as "null", e.g. "r null a.dtd".
		return doctype.getName() + " " + doctype.getPublicId() + " " + doctype.getSystemId();
	}
	
	private static String quote(String value) {
		return "\"" + value + "\"";
	}
	
	private static void report(DiffUnit diffUnit, String message, DiffPointProcessor pointProcessor) {
		pointProcessor.processDiffPoint(new DiffPoint(diffUnit, message));
	}
}
