/*
 * Prints one greeting line to standard output.
 */
package RENTANIX;

public class TestClass {
    public static void main(String[] args){
        System.out.println("Hallo");
    }
}
