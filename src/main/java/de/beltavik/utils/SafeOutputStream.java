package de.beltavik.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to another stream, or nowhere if that is <code>null</code>. Closing this stream flushes but never
 * closes the other stream, so it can wrap <code>System.out</code>.
 */
public class SafeOutputStream extends OutputStream {

	private OutputStream out;

	/**
	 * Creates a stream that writes to <code>out</code>.
	 * 
	 * @param out the stream written to, <code>null</code> to discard all output
	 */
	public SafeOutputStream( OutputStream out ) {
		this.out = out;
	}

	@Override
	public void write( int b ) throws IOException {
		if( out != null ) {
			out.write( b );
		}
	}

	@Override
	public void write( byte[] b, int off, int len ) throws IOException {
		if( out != null ) {
			out.write( b, off, len );
		}
	}

	@Override
	public void flush() throws IOException {
		if( out != null ) {
			out.flush();
		}
	}

	/**
	 * Flushes, but does not close, the stream written to.
	 */
	@Override
	public void close() throws IOException {
		flush();
	}
}
