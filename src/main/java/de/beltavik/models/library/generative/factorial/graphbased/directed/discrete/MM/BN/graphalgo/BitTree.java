package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo;

public class BitTree{

	private class BitTreeNode{
		BitTreeNode[] childs = new BitTreeNode[2]; // [0] fuer Bit 0, [1] fuer Bit 1
		boolean created_YES_Node;
		boolean created_NO_Node;
		
		double value = Double.NaN;
		
		public BitTreeNode(){
			created_NO_Node = false;
			created_YES_Node = false;
		}

		/**
		 * This method inserts a value as a double at a given address. Two additional parameters (currentBitPos, numOfBits) are needed to track 
		 * the recursion depth while traversing the tree.
		 * @param address
		 * 			the address the value should be insert at
		 * @param currentBitPos
		 * 			the bit of the address that decides the following recursion step 
		 * @param numOfBits
		 * 			the number of set bits of the address that already have been passed
		 * @param value
		 * 			the value that is stored at the node the address specifies
		 */
		public void insert(int address, byte currentBitPos, byte numOfUsedAddressBits, byte numOfBits, byte numOfBitsTillInsert, double value){

			if(numOfBits==numOfBitsTillInsert || currentBitPos==numOfUsedAddressBits-1){
				this.value = value;
			}
			else{
				boolean currentBit = (address & (1 << currentBitPos)) == (1 << currentBitPos);	//0 oder 1, binary 

				if(currentBit){

					if(created_YES_Node){
						
						childs[1].insert(address, (byte) (currentBitPos+1), numOfUsedAddressBits, (byte) (numOfBits+1), numOfBitsTillInsert, value );
					}
					else{
						childs[1] = new BitTreeNode();
						created_YES_Node = true;
						
						childs[1].insert(address, (byte) (currentBitPos+1), numOfUsedAddressBits, (byte) (numOfBits+1), numOfBitsTillInsert, value);
					}
				}
				else{
					if(created_NO_Node){
						
						childs[0].insert(address, (byte) (currentBitPos+1), numOfUsedAddressBits, numOfBits, numOfBitsTillInsert, value);
					}
					else{
						
						childs[0] = new BitTreeNode();
						created_NO_Node = true;
						
						childs[0].insert(address, (byte) (currentBitPos+1), numOfUsedAddressBits, numOfBits, numOfBitsTillInsert, value);
					}
				}
			}
		}

		public double get(int address, byte currentBitPos,byte numOfUsedAddressBits, byte numOfBits, byte numOfBitsTillGet) {

			if(numOfBits==numOfBitsTillGet || currentBitPos==numOfUsedAddressBits-1){
				
				return value;
				
			}
			else{
				boolean currentBit = (address & (1 << currentBitPos)) == (1 << currentBitPos);	//0 oder 1, binary 
				
				if(currentBit){

					if(created_YES_Node){
						
						return childs[1].get(address, (byte) (currentBitPos+1), numOfUsedAddressBits, (byte) (numOfBits+1), numOfBitsTillGet);
					}
					else{
						
						return Double.NaN;
					}
				}
				else{
					if(created_NO_Node){
						
						return childs[0].get(address, (byte) (currentBitPos+1), numOfUsedAddressBits, numOfBits, numOfBitsTillGet);
					}
					else{
						
						return Double.NaN;
					}
				}
			}
		}
	}
	
	BitTreeNode root = new BitTreeNode();
	private byte numOfUsedAddressBits;
	private byte numOfBitsTillInsertGet; 



	public BitTree(byte numOfUsedAddressBits, byte numOfBitsTillInsertGet){
		this.numOfUsedAddressBits = numOfUsedAddressBits;
		this.numOfBitsTillInsertGet = numOfBitsTillInsertGet;
		if(this.numOfUsedAddressBits>31){
			System.out.println("BitTree is able to hanle maximal 31 bits! Given numOfUsedAddressBits is zu great.");
		}
	}
	
	public void insert(int address, double value){
		root.insert(address, (byte) 0, numOfUsedAddressBits, (byte) 0, numOfBitsTillInsertGet, value);
	}
	

	public double get(int address) {
		
		return root.get(address, (byte) 0, numOfUsedAddressBits, (byte) 0, numOfBitsTillInsertGet);
	}
}
