/*
 * Registers only the report-creation counter under key 22, the same key DeleteDuplicatesCounters
 * uses for it.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Delete Reports Process
 */
public class DeleteReportsCounters extends Counters
{
  public DeleteReportsCounters()
  {
    counters.put(22,Counters.getReportCreation());
  }
}
