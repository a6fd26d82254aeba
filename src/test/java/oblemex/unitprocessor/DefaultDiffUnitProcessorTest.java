/*
 * Tests DefaultDiffUnitProcessor end to end. Each test builds directory trees, XML strings or zip
 * archives, scans them, and has the collector record every DiffPoint as "scopedPath: message" in
 * the order reported. The expected lists therefore fix both the messages and the scan order.
 */
package oblemex.unitprocessor;

import static org.junit.Assert.assertEquals;

import oblemex.core.DiffPoint;
import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffUnitProcessorFactory;
import oblemex.scope.XMLDiffScope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultDiffUnitProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private List<String> points = new ArrayList<String>();
	
	private DiffPointProcessor collector = new DiffPointProcessor() {
		@Override
		public void processDiffPoint(DiffPoint diffPoint) {
			points.add(diffPoint.getDiffUnit().getScopedPath() + ": " + diffPoint.getMessage());
		}
	};

	@Test
	public void testDirectoryTrees() throws IOException {
		File left = tmp.newFolder("l");
		File right = tmp.newFolder("r");
		write(left, "changed.txt", "a");
		write(right, "changed.txt", "b");
		write(left, "equal.txt", "same");
		write(right, "equal.txt", "same");
		write(left, "left.txt", "x");
		write(right, "right.txt", "x");
		// "x" is a file on the left and a directory on the right, which covers the kind mismatch;
		// equal.txt must produce no entry.
		write(left, "x", "file");
		new File(right, "x").mkdir();
		
		DiffUnitProcessorFactory.createInitialScope(left, right).scan(new DefaultDiffUnitProcessor(), collector);
		
		assertEquals(Arrays.asList(
				"changed.txt: content differs",
				"left.txt: only in left",
				"right.txt: only in right",
				"x: file in left, directory in right"), points);
	}

	@Test
	public void testXMLDocuments() {
		// Covers every XML check: system ids differ, a is 1 against 9, and b is only on the left.
		// "item" against "thing" is a name mismatch whose #text children are still compared, and x
		// against a text node is reported by name.
		String left = "<!DOCTYPE r SYSTEM \"a.dtd\"><r a=\"1\" b=\"2\"><item>one</item><x/></r>";
		String right = "<!DOCTYPE r SYSTEM \"b.dtd\"><r a=\"9\"><thing>two</thing>text</r>";
		
		new XMLDiffScope("d.xml", stream(left), stream(right)).scan(new DefaultDiffUnitProcessor(), collector);
		
		assertEquals(Arrays.asList(
				"d.xml#document: doctype differs: r null a.dtd != r null b.dtd",
				"d.xml#document/[0]r/@a: attribute value differs: \"1\" != \"9\"",
				"d.xml#document/[0]r/@b: only in left",
				"d.xml#document/[0]r/[0]item: node differs: item != thing",
				"d.xml#document/[0]r/[0]item/[0]#text: value differs: \"one\" != \"two\"",
				"d.xml#document/[0]r/[1]x: node differs: x != #text"), points);
	}

	@Test
	public void testZipArchives() throws IOException {
		// Both archives share the name z.zip in separate folders, so the initial scope path is
		// just "z.zip".
		File left = new File(tmp.newFolder("l"), "z.zip");
		File right = new File(tmp.newFolder("r"), "z.zip");
		Files.write(left.toPath(), zip("changed.txt", "a", "doc.xml", "<r a=\"1\"/>", "left.txt", "x"));
		Files.write(right.toPath(), zip("changed.txt", "b", "doc.xml", "<r a=\"2\"/>", "right.txt", "x"));
		
		// createInitialScope picks the zip scope only with a scope-creating default registered,
		// and the global registry is cleared in finally.
		DiffUnitProcessorFactory.set(DiffUnitProcessorFactory.DEFAULT_ID, new DefaultDiffUnitProcessor());
		try {
			DiffUnitProcessorFactory.createInitialScope(left, right).scan(DiffUnitProcessorFactory.getDefault(), collector);
		}
		finally {
			DiffUnitProcessorFactory.clear();
		}
		
		// doc.xml inside the archive is opened as a nested XML scope, hence
		// "z.zip/doc.xml#document/...".
		assertEquals(Arrays.asList(
				"z.zip/changed.txt: content differs",
				"z.zip/doc.xml#document/[0]r/@a: attribute value differs: \"1\" != \"2\"",
				"z.zip/left.txt: only in left",
				"z.zip/right.txt: only in right"), points);
	}

	@Test
	public void testXMLInTree() throws IOException {
		File left = tmp.newFolder("l");
		File right = tmp.newFolder("r");
		new File(left, "sub").mkdir();
		new File(right, "sub").mkdir();
		write(left, "sub/d.xml", "<r a=\"1\">one</r>");
		write(right, "sub/d.xml", "<r a=\"2\">two</r>");
		
		DiffUnitProcessorFactory.createInitialScope(left, right).scan(new DefaultDiffUnitProcessor(), collector);
		
		// The tree part of the path uses the platform separator, while the XML part uses "/".
		String path = "sub" + File.separator + "d.xml#document/[0]r";
		assertEquals(Arrays.asList(
				path + "/@a: attribute value differs: \"1\" != \"2\"",
				path + "/[0]#text: value differs: \"one\" != \"two\""), points);
	}

	@Test
	public void testMalformedXMLGivesNoPoint() {
		// The unparsable left side yields no point at all, not even a difference from "<a/>".
		new XMLDiffScope("bad.xml", stream("<a><b"), stream("<a/>")).scan(new DefaultDiffUnitProcessor(), collector);
		
		assertEquals(new ArrayList<String>(), points);
	}
	
	private static void write(File dir, String name, String content) throws IOException {
		Files.write(new File(dir, name).toPath(), content.getBytes("UTF-8"));
	}
	
	private static InputStream stream(String content) {
		return new ByteArrayInputStream(content.getBytes());
	}
	
	/**
	 * Entries given as name, content, name, content, ...
	 */
	private static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		// Arguments are read in name and content pairs; an odd count puts entries[i + 1] out of
		// range.
		for (int i = 0; i < entries.length; i += 2) {
			zos.putNextEntry(new ZipEntry(entries[i]));
			zos.write(entries[i + 1].getBytes("UTF-8"));
		}
		zos.close();
		return bytes.toByteArray();
	}
}
