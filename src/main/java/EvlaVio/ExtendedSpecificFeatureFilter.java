/*
 * Narrows the type filter of SpecificFeatureFilter to features whose locus_tag annotation is in a
 * set of identifiers that must be added beforehand through add.
 */
package EvlaVio;

import java.util.HashSet;

import org.biojava.bio.seq.Feature;

class ExtendedSpecificFeatureFilter extends SpecificFeatureFilter {
  private static final long serialVersionUID = 1L;
  protected HashSet<String> identifier = new HashSet<String>(200,0.5f);
  
  public ExtendedSpecificFeatureFilter(String type) {
    super(type);
  }

  @Override
  public boolean accept(Feature f) {
    // The case-insensitive type test runs first, so the tag lookup only happens for features of a
    // matching type.
    if(f.getType().equalsIgnoreCase(type)&&(identifier.contains(f.getAnnotation().getProperty("locus_tag")))) {
      return true;
    } else {
      return false;
    }
  }
  
  public void add(String identifier) {
    this.identifier.add(identifier);
  }
  
  public int getNumberOfIdentifiers() {
    return this.identifier.size();
  }
}
