// Stand-in for JAI's codec package, which no reachable registry serves.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageCodec {
	public static ImageDecoder createImageDecoder(String name, SeekableStream s, TIFFDecodeParam param) throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName(name).next();
		// This stub ignores the decode param, while JAI applies it.
		reader.setInput(ImageIO.createImageInputStream(((FileSeekableStream) s).file));
		return new ImageDecoder(reader);
	}

	public static ImageEncoder createImageEncoder(String name, OutputStream out, JPEGEncodeParam param) {
		return new ImageEncoder(ImageIO.getImageWritersByFormatName(name).next(), out, param);
	}
}
