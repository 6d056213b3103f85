// Working replacement for the diff library's data reader: reads the wrapped file from base on.
package com.mappn.tool.nolib.lcs.io;

import java.io.IOException;
import java.io.OutputStream;

public class CompactIndexesCopy {
	private final RandomAccessFileCopy copy;
	private final long base;

	public CompactIndexesCopy(RandomAccessFileCopy copy, long base) {
		this.copy = copy;
		this.base = base;
	}

	public void copyTo(long offset, long length, OutputStream out) throws IOException {
		copy.copyTo(base + offset, length, out);
	}
}
