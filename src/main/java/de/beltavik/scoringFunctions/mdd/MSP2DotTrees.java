/*
 * Tree nodes of the MSP2 MDD variant; the same nodes as DotTrees.
 */
package de.beltavik.scoringFunctions.mdd;

public class MSP2DotTrees extends DotTrees {
}
