/*
 * Accepts exactly those files whose type AllAudioFormat.isValidFileType reports as valid audio.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.fileloader.AllAudioFormat;

import java.io.File;
import java.io.FileFilter;

public class AllAudioFilesFilter implements FileFilter
{
    public AllAudioFilesFilter()
    {
    }

    public boolean accept(File file)
    {
        return AllAudioFormat.isValidFileType(file);
    }
}
