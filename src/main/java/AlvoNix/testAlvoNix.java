/*
 * Loads a CSV data set into AlvoNix_2, prints the first element's length and the element count
 * from getGeneExSample, then prints how many gene IDs getGeneIDsForGeneExData returns.
 */
package AlvoNix;

public class testAlvoNix {

	public static void main(String[] args) throws Exception{
		AlvoNix_2 data=new AlvoNix_2("/home/jdoe/dataSets/BreastCancer/breastCancerData.csv");
		System.out.println(data.getGeneExSample(new int[]{50000,100000}).getElementAt(0).length());
		System.out.println(data.getGeneExSample(new int[]{50000,100000}).getNumberOfElements());
		String[] d=data.getGeneIDsForGeneExData(0, 0);
		
		System.out.println("----\n"+d.length);
	}

}
