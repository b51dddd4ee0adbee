/*
 * Builds the counters for deleting duplicates: keys 0 to 4 for processing, loading, duplicate keys
 * found, deletions and errors, then iTunes counters only when ITunesTask.isReallyUpdateItunes is
 * true, and always report creation at key 22.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.songkong.ituneshelper.ITunesTask;

/**
 * Delete Duplicates Process
 */
public class DeleteDuplicatesCounters extends Counters
{
  public static final int DUPLICATE_KEYS_FOUND     = 2;   //Duplicate keys found
  public static final int DUPLICATE_FILES_DELETED  = 3;   //Duplicate files deleted
  public static final int DUPLICATE_FILES_ERRORS   = 4;   //Errors

  public DeleteDuplicatesCounters()
  {
    counters.put(0     ,Counters.getProcessing());
    counters.put(1    ,Counters.getFileLoaded());
    counters.put(DUPLICATE_KEYS_FOUND, Counters.getFindDuplicates());
    counters.put(DUPLICATE_FILES_DELETED,Counters.getDeleteDuplicates());
    counters.put(DUPLICATE_FILES_ERRORS,Counters.getErrors());

    if(ITunesTask.isReallyUpdateItunes())
    {
      // Key 9 is added only while ITunesTask.iTunesModelCreator is still null; key 10 is added
      // whenever iTunes updating is on.
      if(ITunesTask.iTunesModelCreator==null)
      {
        counters.put(9,Counters.getITunesModelCreated());
      }
      counters.put(10,Counters.getITunesModelUpdated());
    }

    counters.put(22,Counters.getReportCreation());

  }
}
