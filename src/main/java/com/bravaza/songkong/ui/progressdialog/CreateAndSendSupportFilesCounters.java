/*
 * Collects the three support-file counters, for creating, uploading and processing support files,
 * into the inherited counters map under keys 0, 1 and 2 as soon as an instance is built.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counters;

public class CreateAndSendSupportFilesCounters extends Counters
{
    public static final int CREATE_SUPPORT_FILES = 0;
    public static final int UPLOAD_SUPPORT_FILES = 1;
    public static final int PROCESS_SUPPORT_FILES = 2;

    public CreateAndSendSupportFilesCounters()
    {
        super();
        counters.put(CREATE_SUPPORT_FILES, Counters.getCreateSupport());
        counters.put(UPLOAD_SUPPORT_FILES, Counters.getUploadSupport());
        counters.put(PROCESS_SUPPORT_FILES,Counters.getProcessSupport());
    }
}
