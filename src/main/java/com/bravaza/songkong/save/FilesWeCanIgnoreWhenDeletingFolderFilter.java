/*
 * Accepts four helper files matched by exact, case-sensitive name: Thumbs.db, desktop.ini,
 * cddbinfo.txt and AMGReport.log. It also accepts any file ending, in any case, with one of the
 * six image or pdf extensions that ArtworkWeShouldMoveFilter accepts.
 */
package com.bravaza.songkong.save;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public  class FilesWeCanIgnoreWhenDeletingFolderFilter implements FileFilter
{
    public boolean accept(File file)
    {
    	// Names are compared exactly, so "thumbs.db" is rejected, while "Cover.PNG" passes through
    	// the lowercased suffix checks.
    	return (file.getName().equals("Thumbs.db")
        || file.getName().equals("desktop.ini")
        || file.getName().equals("cddbinfo.txt")
        || file.getName().equals("AMGReport.log")
        || file.getName().toLowerCase(Locale.UK).endsWith(".jpg")
        || file.getName().toLowerCase(Locale.UK).endsWith(".bmp")
        || file.getName().toLowerCase(Locale.UK).endsWith(".gif")
        || file.getName().toLowerCase(Locale.UK).endsWith(".jpeg")
        || file.getName().toLowerCase(Locale.UK).endsWith(".pdf")
        || file.getName().toLowerCase(Locale.UK).endsWith(".png"));
    }
}
