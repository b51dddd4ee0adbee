/*
 * Registers a single progress counter from Counters.getUploadSupport under the key
 * UPLOAD_SUPPORT_FILES, which is 28.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * Upload Support Files Process
 */
public class UploadSupportFilesCounters extends Counters
{
  public static final int UPLOAD_SUPPORT_FILES     = 28;   //Upload files

  public UploadSupportFilesCounters()
  {
    counters.put(UPLOAD_SUPPORT_FILES,Counters.getUploadSupport());
  }
}
