package ValdeRia;

import java.io.IOException;

public class ValidationDataMapper {

	/**
	 * @param args
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public static void main(String[] args) throws NumberFormatException, IOException {
	}

}
