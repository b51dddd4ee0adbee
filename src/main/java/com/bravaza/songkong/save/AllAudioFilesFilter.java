/*
 * Accepts a file only when AllAudioFormat.isValidFileType reports it as a supported audio type.
 */
package com.bravaza.songkong.save;

import com.bravaza.songkong.fileloader.AllAudioFormat;

import java.io.File;
import java.io.FileFilter;

public  class AllAudioFilesFilter implements FileFilter
{
    public boolean accept(File file)
    {
        return(AllAudioFormat.isValidFileType(file));
    }
}
