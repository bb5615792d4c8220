package de.beltavik.results;

import java.awt.image.BufferedImage;

/**
 * A result whose value is an image.
 */
public class ImageResult extends Result {

	/**
	 * Creates an image result.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param image the image
	 */
	public ImageResult( String name, String comment, BufferedImage image ) {
		super( name, comment, image );
	}

	@Override
	public BufferedImage getResult() {
		return (BufferedImage) super.getResult();
	}
}
