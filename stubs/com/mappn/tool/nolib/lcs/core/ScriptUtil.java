// Working replacement for the diff library's script tool. A diff file is the script's UTF-8 text, one 0 byte, then the data.
// The script has one command a line: "c <offset> <length>" copies from the old file, "a <offset> <length>" from the data.
package com.mappn.tool.nolib.lcs.core;

import com.mappn.tool.nolib.lcs.io.CompactIndexesCopy;
import com.mappn.tool.nolib.lcs.io.RandomAccessFileCopy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScriptUtil {

	// 复制合并数据中第一个0字节之前的脚本
	public void extractScriptFromMergeData(InputStream mergeIn, OutputStream scriptOut) throws IOException {
		InputStream in = new BufferedInputStream(mergeIn);
		int b;
		while ((b = in.read()) != 0) {
			if (b < 0) throw new IOException("merge data has no script end");
			scriptOut.write(b);
		}
	}

	// 返回 {命令数, 旧文件字节数, 数据字节数, 新文件长度}
	public int[] getLength(String script, int oldLength, int maxLength) {
		long[] length = new long[4];
		for (long[] command : parse(script)) {
			if (command[0] == 'c') {
				if (command[1] + command[2] > oldLength) throw new IllegalArgumentException("copy past the old file: " + command[1] + " " + command[2]);
				length[1] += command[2];
			} else {
				length[2] += command[2];
			}
			length[0]++;
			length[3] += command[2];
			if (length[3] > maxLength) throw new IllegalArgumentException("new file longer than " + maxLength);
		}
		return new int[] { (int) length[0], (int) length[1], (int) length[2], (int) length[3] };
	}

	// 写出新文件从 from 到 to 的字节
	public void execute(RandomAccessFileCopy old, CompactIndexesCopy data, String script, OutputStream out, int from, int to) throws IOException {
		long pos = 0;
		for (long[] command : parse(script)) {
			long start = Math.max(pos, from);
			long end = Math.min(pos + command[2], to);
			if (start < end) {
				long offset = command[1] + start - pos;
				if (command[0] == 'c') old.copyTo(offset, end - start, out);
				else data.copyTo(offset, end - start, out);
			}
			pos += command[2];
		}
	}

	private static List<long[]> parse(String script) {
		List<long[]> commands = new ArrayList<long[]>();
		for (String line : script.split("\n")) {
			line = line.trim();
			if (line.isEmpty()) continue;
			String[] parts = line.split("\\s+");
			if (parts.length != 3 || !(parts[0].equals("c") || parts[0].equals("a"))) throw new IllegalArgumentException("bad script line: " + line);
			long offset = Long.parseLong(parts[1]);
			long length = Long.parseLong(parts[2]);
			if (offset < 0 || length < 0) throw new IllegalArgumentException("bad script line: " + line);
			commands.add(new long[] { parts[0].charAt(0), offset, length });
		}
		return commands;
	}
}
