/*
 * Declares one public integer constant, zero, and nothing else.
 */
package com.game.originallegend;

public class BR {
  public static final int _all = 0;
}
