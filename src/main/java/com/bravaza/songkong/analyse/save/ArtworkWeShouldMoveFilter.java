/*
 * Accepts files whose names end in one of six extensions: jpg, jpeg, bmp, gif, png or pdf.
 */
package com.bravaza.songkong.analyse.save;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Find all artwork files
 */
public class ArtworkWeShouldMoveFilter implements FileFilter
{
    public boolean accept(File file)
    {
        // Lowercasing with a fixed locale makes the match case-insensitive, so "Cover.JPG" is
        // accepted. Only the end of the name is checked, so a directory with such a name also
        // passes.
        return
                file.getName().toLowerCase(Locale.UK).endsWith(".jpg")
                        || file.getName().toLowerCase(Locale.UK).endsWith(".bmp")
                        || file.getName().toLowerCase(Locale.UK).endsWith(".gif")
                        || file.getName().toLowerCase(Locale.UK).endsWith(".jpeg")
                        || file.getName().toLowerCase(Locale.UK).endsWith(".pdf")
                        || file.getName().toLowerCase(Locale.UK).endsWith(".png");

    }

}
