/*
 * A pair of DOM nodes at the same child position under a parent unit, where either side may be
 * null. Only document, fragment and element nodes count as containers, and no node supplies a
 * stream. Its path chains through the parent units, adding the position and the node name at each
 * level.
 */
package oblemex.scope;

import oblemex.core.DiffUnit;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Node;

public class XMLNodeDiffUnit implements DiffUnit {
	private DiffUnit parentUnit;
	private int index;
	private Node n1;
	private Node n2;
	
	public XMLNodeDiffUnit(DiffUnit parentUnit, int index, Node n1, Node n2) {
		this.parentUnit = parentUnit;
		this.index = index;
		this.n1 = n1;
		this.n2 = n2;
	}
	
	@Override
	public boolean leftExists() {
		return n1 != null;
	}

	@Override
	public boolean rightExists() {
		return n2 != null;
	}
	
	@Override
	public boolean leftIsDir() {
		return canContainChildren(n1);
	}
	
	@Override
	public boolean rightIsDir() {
		return canContainChildren(n2);
	}
	
	private static boolean canContainChildren(Node node) {
		if (node == null)
			return false;
		
		int nodeType = node.getNodeType();
		switch (nodeType) {
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
		case Node.ELEMENT_NODE:
			return true;
		default:
			return false;
		}
	}

	@Override
	public InputStream getLeftInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Treating XML nodes as a stream is not supported");
	}

	@Override
	public InputStream getRightInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Treating XML nodes as a stream is not supported");
	}

	@Override
	public String getScopedPath() {
		String parentPath = parentUnit.getScopedPath();
		
		String name = null;
		if (n1 != null) {
			name = n1.getNodeName();
		}
		else if (n2 != null) {
			name = n2.getNodeName();
		}
		
		// E.g. root element "book" under "a.xml#document" gives "a.xml#document/[0]book", and a
		// text node as its second child adds "/[1]#text".
		String scopedPath = parentPath + "/[" + index + "]" + name;
		return scopedPath;
	}
	
	public Node getLeftNode() {
		return n1;
	}
	
	public Node getRightNode() {
		return n2;
	}
}
