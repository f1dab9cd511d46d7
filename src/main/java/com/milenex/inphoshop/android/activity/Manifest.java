/*
 * Holds the permission name for GCM cloud-to-device messages.
 */
package com.milenex.inphoshop.android.activity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.milenex.gomall.android.millennium.permission.C2D_MESSAGE";
  }
}
