package de.beltavik.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPInteger;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * A session on an R server (Rserve): runs R code, creates R variables and renders R plots to PDF files or
 * images. R errors are reported as exceptions with R's message.
 */
public class REnvironment {

	private RConnection c;

	/**
	 * Opens a session on the Rserve server <code>server</code> (default port), logging in if the server
	 * requires it.
	 * 
	 * @param server the host of the server, e.g. &quot;localhost&quot;
	 * @param user the user name
	 * @param password the password
	 * @throws Exception if no session can be opened
	 */
	public REnvironment( String server, String user, String password ) throws Exception {
		c = new RConnection( server );
		try {
			if( c.needLogin() ) {
				c.login( user, password );
			}
		} catch( Exception e ) {
			c.close();
			throw e;
		}
	}

	/**
	 * Runs R code and returns its value.
	 * 
	 * @param cmd the R code
	 * @return the value of the code
	 * @throws Exception if the code fails in R
	 */
	public REXP eval( String cmd ) throws Exception {
		REXP r = c.parseAndEval( "try({" + cmd + "\n}, silent=TRUE)", null, true );
		if( r != null && r.inherits( "try-error" ) ) {
			throw new Exception( "R: " + r.asString().trim() );
		}
		return r;
	}

	/**
	 * Runs R code and discards its value.
	 * 
	 * @param cmd the R code
	 * @throws Exception if the code fails in R
	 */
	public void voidEval( String cmd ) throws Exception {
		eval( cmd + "\ninvisible(NULL)" );
	}

	/**
	 * Creates the R matrix <code>name</code> with the rows of <code>matrix</code>.
	 * 
	 * @param name the name of the variable
	 * @param matrix the values, one array per row
	 * @throws Exception if the variable can not be created
	 */
	public void createMatrix( String name, double[][] matrix ) throws Exception {
		c.assign( name, REXP.createDoubleMatrix( matrix ) );
	}

	/**
	 * Creates the R integer vector <code>name</code>.
	 * 
	 * @param name the name of the variable
	 * @param vector the values
	 * @throws Exception if the variable can not be created
	 */
	public void createVector( String name, int[] vector ) throws Exception {
		c.assign( name, new REXPInteger( vector ) );
	}

	/**
	 * Runs the plot command <code>cmd</code> on a PDF device of <code>width</code> x <code>height</code> inches
	 * and writes the PDF to the local file <code>file</code>.
	 * 
	 * @param cmd the R plot command
	 * @param width the width in inches
	 * @param height the height in inches
	 * @param file the local file
	 * @param overwrite whether an existing file may be replaced
	 * @return <code>true</code> if the file was written, <code>false</code> if it exists and must not be
	 *         replaced
	 * @throws Exception if the plot fails in R or the file can not be written
	 */
	public boolean plotToPDF( String cmd, int width, int height, String file, boolean overwrite ) throws Exception {
		if( !overwrite && new File( file ).exists() ) {
			return false;
		}
		byte[] pdf = render( "pdf(file=.plotFile, width=" + width + ", height=" + height + ")", ".pdf", cmd );
		FileOutputStream out = new FileOutputStream( file );
		try {
			out.write( pdf );
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Runs the plot command <code>cmd</code> on a PNG device of 800 x 600 pixels and returns the image.
	 * 
	 * @param cmd the R plot command
	 * @return the image
	 * @throws Exception if the plot fails in R
	 */
	public BufferedImage plot( String cmd ) throws Exception {
		byte[] png = render( "png(filename=.plotFile, width=800, height=600)", ".png", cmd );
		BufferedImage img = ImageIO.read( new ByteArrayInputStream( png ) );
		if( img == null ) {
			throw new IOException( "R did not return an image." );
		}
		return img;
	}

	/**
	 * Opens a device writing to a temporary file of the server, runs the plot command, closes the device and
	 * returns the bytes of the file, which is deleted.
	 */
	private byte[] render( String device, String ext, String cmd ) throws Exception {
		voidEval( ".plotFile <- tempfile(fileext='" + ext + "')" );
		try {
			voidEval( device );
			try {
				voidEval( cmd );
			} finally {
				voidEval( "dev.off()" );
			}
			return eval( "readBin(.plotFile, 'raw', file.info(.plotFile)$size)" ).asBytes();
		} finally {
			voidEval( "unlink(.plotFile)" );
		}
	}

	/**
	 * Shows <code>img</code> in a window.
	 * 
	 * @param title the title of the window
	 * @param img the image
	 */
	public static void showImage( String title, BufferedImage img ) {
		JFrame frame = new JFrame( title );
		frame.getContentPane().add( new JScrollPane( new JLabel( new ImageIcon( img ) ) ) );
		frame.pack();
		frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		frame.setVisible( true );
	}

	/**
	 * Closes the session.
	 * 
	 * @return <code>true</code> if the session was closed
	 */
	public boolean close() {
		return c.close();
	}
}
