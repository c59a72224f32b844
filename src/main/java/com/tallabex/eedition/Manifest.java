/*
 * Holds permission name strings as public constants in a nested class, so code can refer to them
 * by field name.
 */
package com.tallabex.eedition;

/**
 * Permission names used by the application.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.tallabex.eedition.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.tallabex.eedition.permission.RECEIVE_ADM_MESSAGE";
  }
}
