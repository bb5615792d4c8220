package de.alvitro.seqsignals.models.vom.helpers;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.models.vom.ContextTree;
import de.alvitro.seqsignals.models.vom.Node;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

/**
 * this class delivers a BufferedImage showing the drawn ContextTree from a VOM-object 
 *
 */
public class TreeDrawer{

	// private ContextTree-object
	private ContextTree tree;
	
	// height, last analyzed depth of the tree
	private int height;
	
	// dimension of an element
	private int elementDim;
	
	// size of observed alphabet
	private int num;
	
	// size of alphabet to the power of height
	private int maxNum;
	
	// dimension of the average width of an ancestor with its descendants in the graph
	private int singleWidth;
	private int maxWidth;
	private int maxHeight;
	
	// alphabet
	private AlphabetContainer alphabet;
	
	// the colors to draw with
	private static Color bckg= new Color(200,200,200);
	private static Color numbers= new Color(100,20,20);
	// the certainty displayed
	private DecimalFormat df;
	
	public TreeDrawer(ContextTree tree){
		this.tree= tree;
		this.height= tree.getHeight();
		this.elementDim= 55;
		this.alphabet = tree.getAlphabet();
		this.num= this.alphabet.getDim(0);
		this.maxNum= (int)Math.pow(num, this.height);
		this.updateMeasures();
		this.df= new DecimalFormat(".#");
	}
	
	/**
	 * creates an image of the drawn tree, determining the total height of the pic by the total height of the tree
	 * if the tree is higher than 4, it does not get drawn but only the message "Tree too large" is returned
	 * @return the resulting image 
	 */
	public BufferedImage getImage() throws Exception{
		if(this.tree.getHeight()>4){
			BufferedImage img= new BufferedImage(100, 30, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics2D g= img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 30);
			g.setColor(Color.BLACK);
			g.setFont(new Font("SansSerif", Font.BOLD, (int)(this.elementDim/2.75)));
			g.drawString("Tree too large", 10, 20);
			return img;
		}
		BufferedImage img= new BufferedImage(this.maxWidth, this.maxHeight, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g= img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, this.maxWidth, this.maxHeight);
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.BOLD, (int)(this.elementDim/2.75)));
		draw(g, (this.maxWidth-this.singleWidth)/2, this.elementDim/2, 0, this.tree.getRoot(),true);
		return img;
	}
	
	// calculates the measures of the image
	private void updateMeasures(){
		this.singleWidth= this.elementDim*num;
		this.maxWidth= this.singleWidth*this.maxNum+this.elementDim/2*(this.maxNum+1);
		this.maxHeight= this.elementDim*(4*this.height+3);
	}
	
	
	public void draw(Graphics2D g, int xOff, int yOff, int level, Node node, boolean img){
		int currentNum= (int)Math.pow(num, level+1);
		int singleWhiteSpace= (this.maxWidth-this.singleWidth*currentNum)/currentNum;
		
		int currentMaxNum= (int)Math.pow(num, height-level);
		int currentWidthHalf= this.singleWidth*currentMaxNum+this.elementDim/2*(this.maxNum+1);
		currentWidthHalf= (int)(currentWidthHalf*0.6);
		
		// draw elements for the probabilities
		double[] probs= node.getCondProbs();
		for(int i=0; i<probs.length; i++){
			g.setColor(bckg);
			g.fillRect(xOff+i*this.elementDim, yOff, this.elementDim, this.elementDim);
			g.setColor(Color.BLUE);
			g.drawRect(xOff+i*this.elementDim, yOff, this.elementDim, this.elementDim);
			g.setColor(numbers);
			g.drawString(this.df.format(probs[i]), xOff+i*this.elementDim+this.elementDim/6, yOff+this.elementDim-this.elementDim/15);
			g.setColor(Color.DARK_GRAY);
			g.drawString(""+this.alphabet.getSymbol(0, i), xOff+i*this.elementDim+this.elementDim/2-this.elementDim/10, yOff+this.elementDim/2-this.elementDim/15);
		}
		
		g.setColor(Color.DARK_GRAY);
		g.drawString(node.getPosAsString(), xOff+this.elementDim*4/10, yOff+this.elementDim*3/2);
		
		// draw the edges to the children and the children themselves
		Node[] children= node.getChildren();
		float middle= ((float)num-1)/2;
		for(int i=0; i<children.length; i++){
			if(children[i]!=null){
				g.setColor(Color.BLUE);
				g.drawLine(xOff+this.singleWidth/2, yOff+this.elementDim, (int)(xOff+(i-middle)*(this.singleWidth+singleWhiteSpace))+this.singleWidth/2, yOff + 4*this.elementDim);
				g.setColor(Color.DARK_GRAY);
				g.drawString(""+this.alphabet.getSymbol(0, i), (int)(xOff+(i-middle)*(this.singleWidth+singleWhiteSpace+this.elementDim/5))+this.singleWidth/2, yOff + 4*this.elementDim-this.elementDim/6);
				draw(g,(int)(xOff+(i-middle)*(this.singleWidth+singleWhiteSpace)), yOff + 4*this.elementDim, level+1, children[i], img);
			}
		}
		
	}
	
}
