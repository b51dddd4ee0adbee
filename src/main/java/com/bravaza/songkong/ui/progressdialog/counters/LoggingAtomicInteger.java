/*
 * Subclass of AtomicInteger whose only constructor passes its initial value on to the superclass.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import java.util.concurrent.atomic.AtomicInteger;

public class LoggingAtomicInteger extends AtomicInteger
{
  public LoggingAtomicInteger(int initialValue)
  {
     super(initialValue);
  }
}
