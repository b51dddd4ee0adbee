/*
 * Sets up three progress counters under keys 0 to 2, for creating, uploading and processing
 * support files, each built by an inherited getter and stored in the inherited counters map.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

/**
 * For creating and uploading support files
 *
 */
public class CreateAndSendSupportFilesCounters extends Counters
{
    public static final int CREATE_SUPPORT_FILES = 0;
    public static final int UPLOAD_SUPPORT_FILES = 1;
    public static final int PROCESS_SUPPORT_FILES = 2;



    public CreateAndSendSupportFilesCounters()
    {
        counters.put(CREATE_SUPPORT_FILES,getCreateSupport());
        counters.put(UPLOAD_SUPPORT_FILES,getUploadSupport());
        counters.put(PROCESS_SUPPORT_FILES,getProcessSupport());
    }

}
