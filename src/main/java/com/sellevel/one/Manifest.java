/*
 * Declares one permission name constant inside a nested permission holder class.
 */
package com.sellevel.one;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.sellevel.one.permission.C2D_MESSAGE";
  }
}
