/*
 * Accepts every file that is not a valid audio type and is not named exactly "Thumbs.db" or
 * "desktop.ini".
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.fileloader.AllAudioFormat;

import java.io.File;
import java.io.FileFilter;

public class NonMusicFilesMoveFilter implements FileFilter
{
    public boolean accept(File file)
    {
        return
                (!AllAudioFormat.isValidFileType(file)) &&
                        (!file.getName().equals("Thumbs.db")) &&
                        (!file.getName().equals("desktop.ini"));
    }
}
