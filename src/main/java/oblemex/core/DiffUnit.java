/*
 * One left/right pair under comparison: whether each side exists, whether each side is a
 * container, each side's content stream, and its path within the scope.
 */
package oblemex.core;

import java.io.IOException;
import java.io.InputStream;

public interface DiffUnit {
	boolean leftExists();
	boolean rightExists();
	boolean leftIsDir();
	boolean rightIsDir();
	InputStream getLeftInputStream() throws IOException;
	InputStream getRightInputStream() throws IOException;
	String getScopedPath();
}
