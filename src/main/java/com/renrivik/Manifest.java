/*
 * Holds one permission name as a string constant for code to use.
 */
package com.renrivik;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renrivik.permission.C2D_MESSAGE";
  }
}
