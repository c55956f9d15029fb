// Stand-in for JAI's codec package, which no reachable registry serves.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream {
	final RandomAccessFile file;

	public FileSeekableStream(File f) throws IOException {
		file = new RandomAccessFile(f, "r");
	}
}
