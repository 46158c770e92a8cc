/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quick.and.easy.demo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.quick.n.easy.max_burgers.permission.C2D_MESSAGE";
  }
}
