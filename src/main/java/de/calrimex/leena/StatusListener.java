/*
 * Callback type with one method that receives an integer status value.
 */
package de.calrimex.leena;

public abstract interface StatusListener
{
  public abstract void onStatus(int status);
}
