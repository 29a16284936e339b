/*
 * Abstract base class whose subclasses supply one refresh() action with no arguments or result.
 */
package de.calrimex.leena;

public abstract class AbstractRefresher
{
  public AbstractRefresher() {}
  
  public abstract void refresh();
}
