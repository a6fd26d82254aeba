/*
 * Tests the command-line entry point and the factories' registration, instantiation and choice of
 * initial scope, using temporary folders. The factories hold global state, so clearFactories
 * empties both after every test to keep the tests independent.
 */
package oblemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oblemex.core.DiffPointProcessor;
import oblemex.core.DiffPointProcessorFactory;
import oblemex.core.DiffScope;
import oblemex.core.DiffUnitProcessorFactory;
import oblemex.scope.FileDiffScope;
import oblemex.scope.XMLDiffScope;
import oblemex.unitprocessor.DefaultDiffUnitProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@After
	public void clearFactories() {
		DiffUnitProcessorFactory.clear();
		DiffPointProcessorFactory.clear();
	}

	@Test
	public void testMainPrintsDifferences() throws Exception {
		File left = tmp.newFolder("l");
		File right = tmp.newFolder("r");
		Files.write(new File(left, "a.txt").toPath(), "1".getBytes());
		Files.write(new File(right, "a.txt").toPath(), "2".getBytes());
		Files.write(new File(right, "b.txt").toPath(), "1".getBytes());
		
		// System.out is swapped for a buffer and restored in finally, so a failing main still
		// leaves later output going to the console.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] { left.getPath(), right.getPath() });
		}
		finally {
			System.setOut(out);
		}
		
		String eol = System.getProperty("line.separator");
		// Lines end with the platform separator, so the expectation is built from line.separator;
		// a.txt differs in content ("1" against "2") and b.txt exists only on the right.
		assertEquals("a.txt: content differs" + eol + "b.txt: only in right" + eol, printed.toString());
	}

	@Test
	public void testInstantiate() throws Exception {
		// instantiate builds the named class and registers the instance under the given id.
		DiffUnitProcessorFactory.instantiate(DefaultDiffUnitProcessor.class.getName(), DiffUnitProcessorFactory.DEFAULT_ID);
		assertTrue(DiffUnitProcessorFactory.getDefault() instanceof DefaultDiffUnitProcessor);
		
		DiffPointProcessor pointProcessor = DiffPointProcessorFactory.instantiate(
				"oblemex.pointprocessor.OutputDiffPointProcessor", "default");
		assertSame(pointProcessor, DiffPointProcessorFactory.getDefault());
		
		try {
			// Object is not a processor, so instantiate must throw ClassCastException and leave
			// nothing registered under "other".
			DiffUnitProcessorFactory.instantiate("java.lang.Object", "other");
			fail("a class that is not a processor was registered");
		}
		catch (ClassCastException expected) {
			assertNull(DiffUnitProcessorFactory.get("other"));
		}
	}

	@Test
	public void testCreateInitialScope() throws Exception {
		File left = tmp.newFolder("l");
		File right = tmp.newFolder("r");
		// With different names the initial scope path merges them, giving "[ABC.p,ABC.q].xml";
		// with equal names, as for a.xml, it is just the name.
		File p = tmp.newFile("ABC.p.xml");
		File q = tmp.newFile("ABC.q.xml");
		File same = new File(left, "a.xml");
		File sameRight = new File(right, "a.xml");
		same.createNewFile();
		sameRight.createNewFile();
		
		// Without a ScopedDiffUnitProcessor as default, even XML files get the file scope.
		assertTrue(DiffUnitProcessorFactory.createInitialScope(p, q) instanceof FileDiffScope);
		
		DiffUnitProcessorFactory.set(DiffUnitProcessorFactory.DEFAULT_ID, new DefaultDiffUnitProcessor());
		// Two directories get the file scope even with the default processor.
		assertTrue(DiffUnitProcessorFactory.createInitialScope(left, right) instanceof FileDiffScope);
		
		DiffScope scope = DiffUnitProcessorFactory.createInitialScope(p, q);
		assertTrue(scope instanceof XMLDiffScope);
		assertEquals("[ABC.p,ABC.q].xml", scope.getPath());
		assertEquals("a.xml", DiffUnitProcessorFactory.createInitialScope(same, sameRight).getPath());
		
		// Two plain files yield no content scope; the streams opened to find that out are closed.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		assertTrue(DiffUnitProcessorFactory.createInitialScope(tmp.newFile("a.txt"), tmp.newFile("b.txt")) instanceof FileDiffScope);
		assertEquals(open, fds.list().length);
	}
}
