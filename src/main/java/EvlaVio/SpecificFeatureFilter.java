/*
 * A BioJava feature filter that accepts a feature when its type equals the given type, ignoring
 * case.
 */
package EvlaVio;

import org.biojava.bio.seq.Feature;
import org.biojava.bio.seq.FeatureFilter;

class SpecificFeatureFilter implements FeatureFilter {
  private static final long serialVersionUID = 1L;
  protected String type;
  
  public SpecificFeatureFilter(String type) {
    this.type = type;
  }

  @Override
  public boolean accept(Feature f) {
    if(f.getType().equalsIgnoreCase(type)) {
      return true;
    } else {
      return false;
    }
  }
}
