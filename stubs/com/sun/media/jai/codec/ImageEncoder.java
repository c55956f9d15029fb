// Stand-in for JAI's codec package, which no reachable registry serves.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {
	final ImageWriter writer;
	final OutputStream out;
	final JPEGEncodeParam param;

	ImageEncoder(ImageWriter writer, OutputStream out, JPEGEncodeParam param) {
		this.writer = writer;
		this.out = out;
		this.param = param;
	}

	public void encode(RenderedImage image) throws IOException {
		ImageWriteParam wp = writer.getDefaultWriteParam();
		wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality is the only param setting this stub applies, while JAI's JPEG encoder also uses
		// the param's subsampling and restart settings.
		wp.setCompressionQuality(param.quality);
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), wp);
		}
		writer.dispose();
	}
}
