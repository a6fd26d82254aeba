/*
 * One pair of paths from a FileDiffScope. Existence and type are read from the file system at each
 * call, and every stream request opens a new buffered stream that the caller must close.
 */
package oblemex.scope;

import oblemex.core.DiffUnit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileDiffUnit implements DiffUnit {
	private FileDiffScope scope;
	private File f1;
	private File f2;
	
	FileDiffUnit(FileDiffScope scope, File f1, File f2) {
		this.scope = scope;
		this.f1 = f1;
		this.f2 = f2;
	}

	@Override
	public boolean leftExists() {
		return f1.exists();
	}
	
	@Override
	public boolean rightExists() {
		return f2.exists();
	}

	@Override
	public boolean leftIsDir() {
		return f1.isDirectory();
	}
	
	@Override
	public boolean rightIsDir() {
		return f2.isDirectory();
	}	
	
	@Override
	public InputStream getLeftInputStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(f1));
	}

	@Override
	public InputStream getRightInputStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(f2));
	}
	
	@Override
	public String getScopedPath() {
		File leftRoot = scope.getLeftRoot();
		String leftPath = f1.getPath();
		String leftRootPath = leftRoot.getPath();
		// Strips the left root and the separator after it, so root "a" with file "a/b/c.txt" gives
		// "b/c.txt" and the root itself gives ".". Both sides are built from the same child names,
		// so the left path also stands for the right.
		if (leftPath.length() > leftRootPath.length()) {
			return leftPath.substring(leftRootPath.length() + 1);
		}
		else {			
			return ".";
		}
	}
}
