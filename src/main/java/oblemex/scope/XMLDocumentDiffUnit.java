/*
 * The pair of parsed documents at the top of an XMLDiffScope. It counts as a container on both
 * sides and refuses content streams. Its path is the scope path followed by the DOM document node
 * name "#document", e.g. "a.xml#document".
 */
package oblemex.scope;

import oblemex.core.DiffUnit;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class XMLDocumentDiffUnit implements DiffUnit {
	private XMLDiffScope scope;
	private Document d1;
	private Document d2;
	
	public XMLDocumentDiffUnit(XMLDiffScope scope, Document d1, Document d2) {
		this.scope = scope;
		this.d1 = d1;
		this.d2 = d2;
	}
	
	@Override
	public boolean leftExists() {
		return d1 != null;
	}

	@Override
	public boolean rightExists() {
		return d2 != null;
	}
	
	@Override
	public boolean leftIsDir() {
		return true;
	}
	
	@Override
	public boolean rightIsDir() {
		return true;
	}

	@Override
	public InputStream getLeftInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Treating XML documents as a stream is not supported");
	}

	@Override
	public InputStream getRightInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Treating XML documents as a stream is not supported");
	}

	@Override
	public String getScopedPath() {
		String path = scope.getPath();
		
		if (d1 != null) {
			path += d1.getNodeName();
		}
		else if (d2 != null) {
			path += d2.getNodeName();
		}
		return path;
	}
	
	/**
	 * Needs a non-null left document; returns null when the document has no DOCTYPE.
	 */
	public DocumentType getLeftDoctype() {
		return d1.getDoctype();
	}
	
	public DocumentType getRightDoctype() {
		return d2.getDoctype();
	}
}
