// Stand-in for JAI's codec package, which no reachable registry serves.
package com.sun.media.jai.codec;

/**
 * Unlike JAI's, this is not an InputStream and has no methods.
 */
public abstract class SeekableStream {
}
