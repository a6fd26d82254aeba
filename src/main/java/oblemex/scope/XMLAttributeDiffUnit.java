/*
 * Stands for one attribute name on a pair of matched XML elements, holding each side's attribute
 * node or null where that side lacks it. Attributes are leaves: both container checks return false
 * and both stream getters throw. Its path extends the element's path with "/@" and the name.
 */
package oblemex.scope;

import oblemex.core.DiffUnit;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Node;

public class XMLAttributeDiffUnit implements DiffUnit {
	private XMLNodeDiffUnit elementUnit;
	private String name;
	private Node an1;
	private Node an2;
	
	public XMLAttributeDiffUnit(XMLNodeDiffUnit elementUnit, String name, Node an1, Node an2) {
		this.elementUnit = elementUnit;
		this.name = name;
		this.an1 = an1;
		this.an2 = an2;
	}
	
	@Override
	public boolean leftExists() {
		return an1 != null;
	}

	@Override
	public boolean rightExists() {
		return an2 != null;
	}

	@Override
	public boolean leftIsDir() {
		return false;
	}

	@Override
	public boolean rightIsDir() {
		return false;
	}

	@Override
	public InputStream getLeftInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Attributes do not contain content");
	}

	@Override
	public InputStream getRightInputStream() throws FileNotFoundException {
		throw new FileNotFoundException("Attributes do not contain content");
	}

	@Override
	public String getScopedPath() {
		String elementPath = elementUnit.getScopedPath();	
		
		// Takes the name from the left node if it exists, else from the right, so element path
		// "x/[0]root" with attribute id gives "x/[0]root/@id".
		String name = null;
		if (an1 != null) {
			name = an1.getNodeName();
		}
		else if (an2 != null) {
			name = an2.getNodeName();
		}
		
		String scopedPath = elementPath + "/@" + name;
		return scopedPath;
	}
	
	public Node getLeftAttributeNode() {
		return an1;
	}
	
	public Node getRightAttributeNode() {
		return an2;
	}
	
	public String getAttributeName() {
		return name;
	}
}
