/*
 * Registers a single progress counter, built by Counters.getCreateSupport, under the key
 * CREATE_SUPPORT_FILES when constructed.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Create Support Files Process
 */
public class CreateSupportFilesCounters extends Counters
{
  public static final int CREATE_SUPPORT_FILES     = 27;   //Create file

  public CreateSupportFilesCounters()
  {
    counters.put(CREATE_SUPPORT_FILES,Counters.getCreateSupport());
  }
}
