/*
 * Runs by constructing PrireVo_2 with fixed arguments.
 */
package PrireVo;

import java.io.IOException;

public class testPrireVo {
    public static void main(String[] args) throws IOException {
        new PrireVo_2(15000, 6, 75, false);
    }
}
