/*
 * Implements RenriVikFeatures with every flag off: each of the four checks returns false
 * unconditionally.
 */
package com.renrivik;

public class FeatureManager implements RenriVikFeatures
{
  @Override public boolean forceSignedFiles()
  {
    return false;
  }

  @Override public boolean useInlineCamera()
  {
    return false;
  }

  @Override public boolean badStartupIQ()
  {
    return false;
  }

  @Override public boolean messageEditing()
  {
    return false;
  }
}
