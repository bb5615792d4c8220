/*
 * Runs four identical loops of a million Math.exp calls each, printing the counter every 100000
 * iterations: before wrapping System.out in a SafeOutputStream, after creating it, after one
 * System.gc() request, and after dropping the reference and requesting gc again.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.classifier;

import de.beltavik.utils.SafeOutputStream;

public class test3 {

    
    public static void main( String[] args ){
    	
    	/*
    	 * Rechenschleifen vor und nach Anlegen eines SafeOutputStream sowie nach System.gc()
    	 */
    	
    	for(long i=0;i<1000000;i++){
    		
    		// The result is discarded; the call only supplies work between the marker lines.
    		Math.exp( Math.E );

    		if(i%100000==0){
    			System.out.println(i);
    		}
    	}
    	
    	SafeOutputStream sop = new SafeOutputStream(System.out);
    	
    	System.out.println("sop angelegt");
    	
    	for(long i=0;i<1000000;i++){
    		
    		Math.exp( Math.E );

    		if(i%100000==0){
    			System.out.println(i);
    		}
    	}
    	
    	System.gc();

    	System.out.println("gc gerufen");
    	
    	for(long i=0;i<1000000;i++){
    		
    		Math.exp( Math.E );

    		if(i%100000==0){
    			System.out.println(i);
    		}
    	}
    	
    	// Clearing the only reference makes the stream eligible for collection before the next gc
    	// request.
    	sop = null;
    	System.gc();
    	
    	System.out.println("sop auf null gesetzt und gc gerufen");
    	
    	for(long i=0;i<1000000;i++){
    		
    		Math.exp( Math.E );

    		if(i%100000==0){
    			System.out.println(i);
    		}
    	}
    }
}
