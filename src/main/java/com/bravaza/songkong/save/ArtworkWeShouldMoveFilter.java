/*
 * Accepts files whose names end in one of six extensions, ignoring case: jpg, jpeg, bmp, gif, png
 * or pdf.
 */
package com.bravaza.songkong.save;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public  class ArtworkWeShouldMoveFilter implements FileFilter
{
    public boolean accept(File file)
    {
    	// The name is lowercased with a fixed UK locale, so the match does not depend on the
    	// default locale; "COVER.JPG" and "scan.Pdf" are both accepted.
    	return(file.getName().toLowerCase(Locale.UK).endsWith(".jpg")
        ||file.getName().toLowerCase(Locale.UK).endsWith(".bmp")
        ||file.getName().toLowerCase(Locale.UK).endsWith(".gif")
        ||file.getName().toLowerCase(Locale.UK).endsWith(".jpeg")
        ||file.getName().toLowerCase(Locale.UK).endsWith(".pdf")
        ||file.getName().toLowerCase(Locale.UK).endsWith(".png"));
    }
}
