// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {
	public InputStream open() throws IOException;
}
