/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.norvatia.shop29cm;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE="com.norvatia.shop29cm.permission.C2D_MESSAGE";
  }
	
}
