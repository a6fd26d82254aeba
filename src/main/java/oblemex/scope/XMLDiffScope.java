/*
 * Compares two XML documents read from a pair of streams. scan parses both, then walks the trees
 * in step: first the document pair, then node pairs matched by child position, and at each node
 * the attributes matched by name. Each pair goes to the unit processor before its descendants.
 * Parse and read errors are logged rather than thrown. scan closes both streams whatever the
 * outcome, so a second call has nothing left to read.
 */
package oblemex.scope;

import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnit;
import oblemex.core.DiffUnitProcessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XMLDiffScope looks only at XML elements and attributes of a single file
 */
public class XMLDiffScope implements DiffScope {
	private static final Logger log = Logger.getLogger(XMLDiffScope.class);
	
	private DocumentBuilderFactory dbf;
	private InputStream is1;
	private InputStream is2;
	private String path;
	
	public XMLDiffScope(String path, InputStream is1, InputStream is2) {
		this.path = path;
		this.is1 = is1;
		this.is2 = is2;
		
		dbf = DocumentBuilderFactory.newInstance();
        // Coalescing turns CDATA sections into ordinary text merged with adjacent text, so the
        // same text written either way parses to the same nodes. Entity references stay in the
        // tree as reference nodes instead of being replaced by their content.
        dbf.setCoalescing(true);
        dbf.setExpandEntityReferences(false);
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
	}

	@Override
	public void scan(DiffUnitProcessor unitProcessor, DiffPointProcessor pointProcessor) {
		log.debug("Starting to scan scope " + path);

        try {
        	DocumentBuilder db = dbf.newDocumentBuilder();
        	// Resolve every external entity to empty content
            db.setEntityResolver(new EntityResolver() {
            	@Override
            	public InputSource resolveEntity(String publicId, String systemId)
            			throws SAXException, IOException {
            		// An empty source means no DTD or external entity named by the documents is
            		// fetched. The comparison therefore depends only on the two streams.
            		return new InputSource(new ByteArrayInputStream(new byte[0]));
            	}
            });
            
        	// If the left document fails to parse, the right stream is never parsed but is still
        	// closed in the finally block.
        	Document d1 = db.parse(is1);
        	Document d2 = db.parse(is2);

        	scan(d1, d2, unitProcessor, pointProcessor);
		}
        catch (ParserConfigurationException pce) {
        	log.error("Failure scanning scope " + path, pce);
		}
        catch (SAXException saxe) {
        	log.error("Malformed XML file: " + path, saxe);
		}
        catch (IOException ioe) {
        	log.error("Failure scanning scope " + path, ioe);
		}
		finally {
			if (is1 != null) {
				try { is1.close(); } catch (Exception ex) {}
			}
			if (is2 != null) {
				try { is2.close(); } catch (Exception ex) {}
			}
		}
        
		log.debug("Completed scan of scope " + path);
	}
	
	/**
	 * Reports the document pair first. Then it starts the node walk at the two root elements with
	 * index 0, as children of the document unit, so node paths build on the document's path.
	 */
	private void scan(
			Document d1, 
			Document d2,
			DiffUnitProcessor unitProcessor, 
			DiffPointProcessor pointProcessor) {
		
		XMLDocumentDiffUnit diffUnit = new XMLDocumentDiffUnit(this, d1, d2);
		String scopedPath = diffUnit.getScopedPath();
		log.debug("Processing " + scopedPath);
		
		unitProcessor.processDiffUnit(diffUnit, pointProcessor);
		
		Element de1 = d1.getDocumentElement();
		Element de2 = d2.getDocumentElement();
		
		scan(diffUnit, 0, de1, de2, unitProcessor, pointProcessor);
	}
	
	/**
	 * Each node pair is reported before its attributes, and the attributes before its children.
	 * Children are paired strictly by position, text and comment nodes included, so left [a, b]
	 * with right [a, b] gives pairs at indexes 0 and 1.
	 */
	private void scan(
			DiffUnit parentUnit, int index, Node n1, Node n2, 
			DiffUnitProcessor unitProcessor, 
			DiffPointProcessor pointProcessor) {
		
		XMLNodeDiffUnit diffUnit = new XMLNodeDiffUnit(parentUnit, index, n1, n2);
		log.debug("Processing " + diffUnit.getScopedPath());
		
		unitProcessor.processDiffUnit(diffUnit, pointProcessor);
		scanAttributes(diffUnit, n1, n2, unitProcessor, pointProcessor);
		
		NodeList children1 = n1.getChildNodes();
		NodeList children2 = n2.getChildNodes();
		int len1 = children1.getLength();
		int len2 = children2.getLength();
		// When the counts differ, no child pair is visited, so nothing below this node reaches the
		// unit processor.
		if (len1 != len2) {
			// TODO: Handle mismatched length
			log.error(diffUnit.getScopedPath() + ": Mismatch child length: " + len1 + ", " + len2 + "; detailed processing not yet supported");
		}
		else {
			for (int i = 0; i < len1; ++i) {
				Node child1 = children1.item(i);
				Node child2 = children2.item(i);
				scan(diffUnit, i, child1, child2, unitProcessor, pointProcessor);
			}
		}
	}
	
	/**
	 * Builds the union of attribute names from both sides and visits it in sorted order, with null
	 * for a side that lacks a name. E.g. left {id, x} and right {id, y} give id on both sides, x
	 * left only and y right only.
	 */
	private void scanAttributes(
			XMLNodeDiffUnit elementUnit, 
			Node n1, 
			Node n2,
			DiffUnitProcessor unitProcessor, 
			DiffPointProcessor pointProcessor) {
		
		NamedNodeMap a1 = n1.getAttributes();
		NamedNodeMap a2 = n2.getAttributes();
		
		// getAttributes returns null for nodes other than elements, such as text, so two
		// non-element nodes have nothing to compare.
		if (a1 == null && a2 == null) {
			return;
		}
		
		SortedSet<String> names = new TreeSet<String>();
		if (a1 != null) {
			for (int i = 0; i < a1.getLength(); ++i) {
				names.add(a1.item(i).getNodeName());
			}
		}
		if (a2 != null) {
			for (int i = 0; i < a2.getLength(); ++i) {
				names.add(a2.item(i).getNodeName());
			}
		}
		
		for (Iterator<String> it = names.iterator(); it.hasNext();) {
			String name = it.next();
			
			Node an1 = null;
			Node an2 = null;
			if (a1 != null) {
				an1 = a1.getNamedItem(name);
			}
			if (a2 != null) {
				an2 = a2.getNamedItem(name);
			}
			DiffUnit diffUnit = new XMLAttributeDiffUnit(elementUnit, name, an1, an2);
			log.debug("Processing " + diffUnit.getScopedPath());
			
			unitProcessor.processDiffUnit(diffUnit, pointProcessor);
		}
	}
	
	@Override
	public String getPath() {
		return path;
	}
}
