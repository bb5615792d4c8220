/*
 * Static JDBC helpers that open connections from an XML config file named by the "config.file"
 * system property, and convert images and long text to and from statement parameters and result
 * columns. getConnection also sets the shared clobStream flag, which setClob and getClob read, so
 * stream mode applies only after a connection has been requested. Images travel as PNG bytes and
 * are read back through ImageIO.
 */
package de.alvitro.seqsignals.platform.dbconnect;

import de.alvitro.seqsignals.io.XMLParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class DBConnector
{
	public static int START = 1; 
	public static int RUNNING = 2;
	public static int FINISHED = 3;
	public static int ERROR = 4;
	public static int STOPPED = 5;
	public static int STOP = 6;
	/**
	 * Holds the config's clob-stream value from the latest getConnection call; it stays false
	 * before any call, so text goes through plain strings until then.
	 */
	private static boolean clobStream;
		
	/**
	 * Re-reads the config file on every call and returns a fresh connection; any failure is
	 * printed to both stdout and stderr and yields null.
	 */
	public static synchronized Connection getConnection() {
		Connection c = null;
			
		/* load config file */
		File file = new File(System.getProperty("config.file"));
		
		try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			String temp = "";
			
			// readLine drops the line breaks, so the config is joined into one line before tags
			// are extracted.
			while ((temp = read.readLine()) != null) {
				buf.append(temp);
			}
			read.close();
			StringBuffer buf2 = XMLParser.extractForTag(buf, "sql-driver");
			String driver = XMLParser.extractStringForTag(buf2, "driver");
			
			String url = XMLParser.extractStringForTag(buf2, "url");
			String login = XMLParser.extractStringForTag(buf2, "login");
			String password = XMLParser.extractStringForTag(buf2, "password");
			clobStream = XMLParser.extractBooleanForTag(buf2, "clob-stream");
			
		
			if (c == null || c.isClosed()) {
				Class.forName(driver).newInstance();
				c = DriverManager.getConnection(url, login, password);
				// With auto-commit off, callers must commit or roll back themselves.
				c.setAutoCommit(false);
			}
				
		} catch (Exception e) {
			e.printStackTrace(System.out);
			e.printStackTrace(System.err);
			return null;
		}
		return c;
	}

		
	/**
	 * Uses the first registered PNG writer; returns null if the runtime has none.
	 */
	public static ByteArrayInputStream prepareImageForBlob(BufferedImage img) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream mos = new MemoryCacheImageOutputStream(baos);
		ByteArrayInputStream bais = null;
	
		byte[] tmp = null;
		
        Iterator it = ImageIO.getImageWritersByFormatName("PNG"); 
        if (it.hasNext()) {
                ImageWriter writer = (ImageWriter) it.next(); 
                writer.setOutput(mos); 
                writer.write(img);
                // Closing the image stream flushes its cached bytes into baos, which must happen
                // before toByteArray.
                mos.close();
                tmp = baos.toByteArray();
                bais = new ByteArrayInputStream(tmp);
        }
        else
        	return null;
        
        return bais;
	}

	
	
	public static void setClob(PreparedStatement stmt, int idx, String content) throws SQLException{
		
		
		if(clobStream){
			// Uses the platform default charset and passes the byte count, not the character
			// count.
			byte[] bytes = content.getBytes();
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			stmt.setAsciiStream(idx, stream, bytes.length);
		}else{
			stmt.setString(idx, content);
		}
	}
	

	public static BufferedImage getImageFromBlob(InputStream ins) throws IOException{
		return ImageIO.read(ins);
	}
	
	public static String getClob(ResultSet rs, int idx) throws SQLException{
		if(clobStream){
			InputStream stream = rs.getAsciiStream(idx);
			if (stream == null)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			
			StringBuffer buf = new StringBuffer();
			try {
				// Rejoins lines with "\n" and adds no trailing newline, so "a\r\nb\n" comes back
				// as "a\nb".
				String temp = reader.readLine();
				while(temp != null){
				  buf.append(temp);
				  temp = reader.readLine();
				  if(temp != null)
					  buf.append("\n");
				}
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
			return buf.toString();
			
			
		}else{
			return rs.getString(idx);
		}
	}
	
	public static String getAutoIncrementString(){
	    // Returns the literal text null, not a null reference.
	    return "null";
	  
	}
	
}
