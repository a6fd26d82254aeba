package oblemex.core;

import java.io.InputStream;

public interface ScopedDiffUnitProcessor extends DiffUnitProcessor {
	DiffScope createScope(String path, InputStream is1, InputStream is2);
}
