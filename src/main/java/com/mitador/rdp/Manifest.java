/*
 * Holds the custom push message permission name as a string constant.
 */
package com.mitador.rdp;

public final class Manifest {
  public static final class permission {
    public final static String JPUSH_MESSAGE = "com.mitador.rdp.permission.JPUSH_MESSAGE";
  }
}
