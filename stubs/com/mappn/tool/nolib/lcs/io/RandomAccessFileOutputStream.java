// Working replacement for the diff library's output: an OutputStream over a RandomAccessFile.
package com.mappn.tool.nolib.lcs.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {
	private final RandomAccessFile file;

	public RandomAccessFileOutputStream(File f) throws IOException {
		file = new RandomAccessFile(f, "rw");
	}

	public void setLength(long length) throws IOException {
		file.setLength(length);
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
