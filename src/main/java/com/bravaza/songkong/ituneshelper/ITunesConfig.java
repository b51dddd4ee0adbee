package com.bravaza.songkong.ituneshelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handle specific configuration
 */
public class ITunesConfig {

    private boolean isIgnoredSongAlreadyAddedWarning = false ;
    private boolean isConfigured = false ;
    private boolean isCopyFiles = false ;
    private boolean isReorganizeFiles = false;
    private boolean isMediaFolderFound = false;

    private String mediaLibrary = ""   ;
    /**
     * Atomic, so increments from several threads are not lost.
     */
    private AtomicInteger isCopyFilesCounter      = new AtomicInteger() ;
    private AtomicInteger isNotCopyFilesCounter   = new AtomicInteger() ;

    private ITunesConfig()
    {

    }



    private static ITunesConfig itunesConfig  = null ;

    public boolean isCopyFiles() {
        return isCopyFiles;
    }

    public void setCopyFiles(boolean copyFiles) {
        isCopyFiles = copyFiles;
    }

    public boolean isReorganizeFiles() {
        return isReorganizeFiles;
    }

    public void setReorganizeFiles(boolean reorganizeFiles) {
        isReorganizeFiles = reorganizeFiles;
    }

    public String getMediaLibrary() {
        return mediaLibrary;
    }

    public void setMediaLibrary(String mediaLibrary) {
        this.mediaLibrary = mediaLibrary;
    }

    /**
     * Created on first call and the same instance is returned afterwards.
     */
    public static synchronized ITunesConfig getInstance()
    {
        if(itunesConfig == null)
        {
            itunesConfig = new ITunesConfig() ;
        }
        return itunesConfig ;
    }

    public void incIsCopyFilesCounter()
    {
        isCopyFilesCounter.incrementAndGet() ;
    }

    public void incIsNotCopyFilesCounter()
    {
        isNotCopyFilesCounter.incrementAndGet() ;
    }

    /**
     * We haven't really got an easy way to automatically determine whether iTunes Copying Files or not
     * just need to have noticed one way or the other times
     *
     * For example if noticed only that files were copied, then iTunes must be set to Copy Files, if 
     * copied and not copy are found then we set which is greater.
     */
    public void configure()
    {
        // With no observations yet, isConfigured and isCopyFiles stay unchanged, so configure can
        // be called again after more files are seen.
        if((isCopyFilesCounter.intValue() > 0) || (isNotCopyFilesCounter.intValue() > 0))
        {
            isConfigured = true ;


            // A tie counts as not copying: 3 copied against 3 not copied gives false, 4 against 3
            // gives true.
            if(isCopyFilesCounter.intValue() > isNotCopyFilesCounter.intValue())
            {
                isCopyFiles = true ;
            }
            else
            {
                isCopyFiles = false ;
            }
        }
    }


    public boolean isConfigured()
    {
        return isConfigured ;
    }

    public boolean isIgnoredSongAlreadyAddedWarning() {
        return isIgnoredSongAlreadyAddedWarning;
    }

    public void setIgnoredSongAlreadyAddedWarning(boolean isIgnoredSongAlreadyAddedWarning) {
        this.isIgnoredSongAlreadyAddedWarning = isIgnoredSongAlreadyAddedWarning;
    }

    public boolean isMediaFolderFound() {
        return isMediaFolderFound;
    }

    public void setMediaFolderFound(boolean mediaFolderFound) {
        isMediaFolderFound = mediaFolderFound;
    }
}
