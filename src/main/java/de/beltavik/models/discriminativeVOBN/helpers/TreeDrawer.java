/*
 * Renders the conditional probabilities held in a Node tree into an image. The constructor derives
 * cell sizes from the number of classes and the alphabet size at the root's position.
 * updateMeasures turns these into image dimensions wide enough for the deepest level. getImage
 * then starts the recursive draw at the horizontally centered root. Each node appears as a row of
 * cells, one per symbol, each listing the symbol and its per-class probabilities, with lines down
 * to its non-null children placed symmetrically below it.
 */
package de.beltavik.models.discriminativeVOBN.helpers;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.models.discriminativeVOBN.model.Node;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

/**
 * A class to draw the parameters (i.e. the probabilities) stored in a tree.
 * 
 * 
 */
public class TreeDrawer {
	
	/**
	 * The root node of the tree.
	 */
	private Node root;
	
	/**
	 * The current height of the tree.
	 */
	private int height;
	
	/**
	 * The o/n-dimension of the parameter matrix reflecting the parameters of a node in the tree.
	 */
	private int elementWidth, elementHeight;
	
	/**
	 * The number of children per node.
	 */
	private int num;
	
	/**
	 * The maximal number of children at one level.
	 */
	private int maxNum;
	
	/**
	 * The width of a level.
	 */
	private int singleWidth;
	
	/**
	 * The maximal dimensions of the image.
	 */
	private int maxWidth, maxHeight;
	
	/**
	 * The alphabet container.
	 */
	private AlphabetContainer alphabet;
	
	/**
	 * The color of the background.
	 */
	private static Color bckg=new Color(200, 200, 200),
	
	/**
	 * The color of the displayed numbers.
	 */
	numbers=new Color(100, 20, 20);
	
	/**
	 * A decimal format for number rounding.
	 */
	private DecimalFormat df;
	
	/**
	 * The number of classes.
	 */
	private int numClasses;
	
	/**
	 * The constructor of a tree drawer.
	 * 
	 * @param root the root of the tree to draw
	 * @param alphabet the {@link AlphabetContainer} of the sequences
	 */
	public TreeDrawer(Node root, AlphabetContainer alphabet){
		this.root=root;
		// Cell width in pixels; the other sizes derive from it.
		this.elementWidth=30;
		this.numClasses=root.getNumberOfClasses();
		// One 15-pixel text row for the symbol plus one per class; 2 classes give 45.
		this.elementHeight=15*(root.getNumberOfClasses()+1);
		this.height=root.getHeight();
		this.df=new DecimalFormat("0.00");
		this.alphabet=alphabet;
		// Each node row has one cell per symbol of the alphabet at the root's position.
		this.num=(int)alphabet.getAlphabetLengthAt(root.getPosition());
		// Node count on the deepest drawn level; example: num 4 and height 3 give 16.
		this.maxNum=(int)Math.pow(num, height-1);
		updateMeasures();
	}
	
	/**
	 * This method generates an {@link java.awt.image.BufferedImage BufferedImage} of the tree which can be displayed or written to a file.
	 * For trees with a height larger than 4 only a short message is drawn.
	 * 
	 * @return an image representation of the parameters of the tree
	 * 
	 * @throws Exception if the image could not be created
	 */
	public BufferedImage getImage() throws Exception{
		// Deeper trees would need a width growing with num to the power of the height, so a fixed
		// 100 by 30 notice is returned instead.
		if (root.getHeight() > 4){
			BufferedImage img=new BufferedImage(100, 30, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics2D g=img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 30);
			g.setColor(Color.BLACK);
			// Font size is (int)(30 / 2.75) = 10.
			g.setFont(new Font("SansSerif", Font.BOLD, (int)(elementWidth/2.75)));
			g.drawString("Tree too large",10,20);
			return img;
		} else{
			BufferedImage img=new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics2D g=img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, maxWidth, maxHeight);
			g.setColor(Color.BLACK);
			g.setFont(new Font("SansSerif", Font.BOLD, (int)(elementWidth/2.75)));
			// The root starts centered horizontally, half a cell height below the top edge.
			draw(g, (maxWidth-singleWidth)/2, elementHeight/2, 0, root, true);
			return img;
		}
	}
	
	/**
	 * Updates the measures.
	 */
	private void updateMeasures(){
		// Example with num 4 and height 3: singleWidth is 120 and maxWidth is 120*16 + 15*17 =
		// 2175, which holds all deepest nodes plus half-cell gaps between and around them.
		singleWidth=elementWidth*num;
		maxWidth=singleWidth*maxNum+(elementWidth/2)*(maxNum+1);
		
		// Each level takes four cell heights: one for the cells and three for the connecting lines
		// and labels.
		maxHeight=elementHeight*4*height;
		
	}
	
	/**
	 * This method draws the parameters of a node and all of its successors at the current level of the tree.
	 * 
	 * @param g the graphics object
	 * @param xOff the offset at the x-axis (= the left border)
	 * @param yOff the offset at the y-axis (= the top border)
	 * @param level the current level of the tree
	 * @param node the current node
	 * @param img	passed on to the recursive calls, otherwise unused
	 */
	public void draw(Graphics2D g, int xOff, int yOff, int level, Node node, boolean img){
		// Number of nodes on the next level; spreading the spare width evenly over them gives the
		// gap between sibling subtrees. Example: width 2175 with 4 nodes of 120 at level 0 gives
		// (2175 - 480) / 4 = 423.
		int currentNum=(int)Math.pow(num, level+1);
		int singleWhiteSpace=(maxWidth-singleWidth*currentNum)/currentNum;
		int currentMaxNum=(int)Math.pow(num, height-level);
		
		int currentWidthHalf=singleWidth*currentMaxNum+(elementWidth/2)*(maxNum+1);
		currentWidthHalf=(int)(currentWidthHalf*0.6);
		
		for (int i=0; i<node.getNumberOfChildren(); i++){
			g.setColor(bckg);
			g.fillRect(xOff+i*elementWidth, yOff, elementWidth, elementHeight);
			g.setColor(Color.BLUE);
			g.drawRect(xOff+i*elementWidth, yOff, elementWidth, elementHeight);
			 
			// Height of one text row; the probability for class c goes into row c + 2, below the
			// symbol row.
			int soff=(int)(elementHeight/(numClasses+1.0));
			g.setColor(Color.DARK_GRAY);
			
			// Symbols always come from the root's position, so every node is labelled with that
			// alphabet.
			g.drawString(""+alphabet.getSymbol(root.getPosition(), i), xOff+i*elementWidth+elementWidth/2-elementWidth/10, yOff+soff-(elementHeight/15));
			g.setColor(numbers);
			
			for (int c=0;c<numClasses;c++)
				g.drawString(df.format(node.getConditionalProbabilityFor(i, c)), xOff+i*elementWidth+elementWidth/6, yOff+soff*(c+2)-(elementHeight/15));
		}
		
		
		
		if (!node.isLeaf()){
			g.setColor(Color.DARK_GRAY);
			// Non-leaf nodes are labelled below their cells with their child position, shown
			// one-based.
			g.drawString((node.getChildPosition()+1)+"",xOff+elementWidth*4/10, yOff+elementHeight*3/2);
		}
		// Offsets i - middle center the children under the parent; with num 4 they are -1.5, -0.5,
		// 0.5 and 1.5 times the spacing.
		float middle=(num-1)/2f;
		for (int i=0; i<node.getNumberOfChildren(); i++){
			// Missing children are skipped, so only existing branches are drawn.
			if (node.getChildForSymbol(i)!=null ){
				g.setColor(Color.BLUE);
				g.drawLine(xOff+(singleWidth/2), yOff+elementHeight, (int)(xOff+(singleWidth+singleWhiteSpace)*(i-middle))+singleWidth/2, yOff+4*elementHeight);
				g.setColor(Color.DARK_GRAY);
				g.drawString(""+alphabet.getSymbol(root.getPosition(), i), (int)(xOff+(singleWidth+singleWhiteSpace+elementWidth/5)*(i-middle))+singleWidth/2, yOff+4*elementHeight-elementHeight/6 );
				
				// The child row starts four cell heights lower, matching the per-level height used
				// in updateMeasures.
				draw(g, (int)(xOff+(singleWidth+singleWhiteSpace)*(i-middle)), yOff+4*elementHeight, level+1, node.getChildForSymbol(i), img);
			}
		}
		
	}
	
	
}
