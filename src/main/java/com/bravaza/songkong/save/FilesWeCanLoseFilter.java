/*
 * Accepts only files named exactly Thumbs.db or desktop.ini, compared case-sensitively.
 */
package com.bravaza.songkong.save;

import java.io.File;
import java.io.FileFilter;

public  class FilesWeCanLoseFilter implements FileFilter
{
    public boolean accept(File file)
    {
        return (file.getName().equals("Thumbs.db")
        || file.getName().equals("desktop.ini"));
    }
}
