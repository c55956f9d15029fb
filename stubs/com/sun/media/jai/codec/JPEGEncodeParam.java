// Stand-in for JAI's codec package, which no reachable registry serves.
package com.sun.media.jai.codec;

public class JPEGEncodeParam {
	/**
	 * Defaults to 0 here, unlike JAI's 0.75.
	 */
	float quality;

	public void setQuality(float quality) {
		this.quality = quality;
	}
}
