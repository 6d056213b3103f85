// Working replacement for the diff library's file reader: copies a range of a file to a stream.
package com.mappn.tool.nolib.lcs.io;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileCopy {
	private final RandomAccessFile file;

	public RandomAccessFileCopy(File f) throws IOException {
		file = new RandomAccessFile(f, "r");
	}

	public void copyTo(long offset, long length, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		file.seek(offset);
		while (length > 0) {
			int read = file.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (read < 0) throw new EOFException("copy past the end at " + file.getFilePointer());
			out.write(buffer, 0, read);
			length -= read;
		}
	}

	public void close() throws IOException {
		file.close();
	}
}
