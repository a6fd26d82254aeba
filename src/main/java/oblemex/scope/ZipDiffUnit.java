package oblemex.scope;

import oblemex.core.DiffUnit;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entries of the same name in the two archives of a ZipDiffScope; a side is null when that
 * archive lacks the entry.
 */
class ZipDiffUnit implements DiffUnit {
	private ZipDiffScope scope;
	private ZipInputStream zis1;
	private ZipInputStream zis2;
	private ZipEntry e1;
	private ZipEntry e2;
	
	ZipDiffUnit(ZipDiffScope scope, ZipInputStream zis1, ZipInputStream zis2, ZipEntry e1, ZipEntry e2) {
		this.scope = scope;
		this.zis1 = zis1;
		this.zis2 = zis2;
		this.e1 = e1;
		this.e2 = e2;
	}

	@Override
	public boolean leftExists() {
		return e1 != null;
	}

	@Override
	public boolean rightExists() {
		return e2 != null;
	}

	@Override
	public boolean leftIsDir() {
		return e1 != null && e1.isDirectory();
	}

	@Override
	public boolean rightIsDir() {
		return e2 != null && e2.isDirectory();
	}

	@Override
	public InputStream getLeftInputStream() throws FileNotFoundException {
		return openEntry(zis1, e1);
	}

	@Override
	public InputStream getRightInputStream() throws FileNotFoundException {
		return openEntry(zis2, e2);
	}
	
	/**
	 * Reads the current entry of the positioned archive stream; closing the result leaves the
	 * archive open, so the scope can go on to the next entry.
	 */
	private static InputStream openEntry(ZipInputStream zis, ZipEntry entry) throws FileNotFoundException {
		if (entry == null) {
			throw new FileNotFoundException("Entry is missing from this archive");
		}
		return new FilterInputStream(zis) {
			@Override
			public void close() {
			}
		};
	}

	@Override
	public String getScopedPath() {
		// Example: "[a,b].zip/dir/x.xml".
		String name = (e1 != null) ? e1.getName() : e2.getName();
		return scope.getPath() + "/" + name;
	}
}
