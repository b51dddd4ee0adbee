/*
 * Directory-stream filter that passes readable subdirectories that are not symbolic links, minus
 * four named system folders. getInstance lazily creates one shared instance.
 */
package com.bravaza.songkong.fileloader;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * Filter for readable directories (not following links) excluding system ones
 */
public final class DirFilter implements DirectoryStream.Filter<Path>
{

    private static DirFilter dirFilter = null;

    public static DirFilter getInstance()
    {
        if(dirFilter==null)
        {
            dirFilter = new DirFilter();
        }
        return dirFilter;
    }

    private DirFilter()
    {
    }

    @Override
    public final boolean accept(Path path)
    {
        try
        {
            String name = path.getFileName().toString();
            switch (name)
            {
                case ".DocumentRevisions-V100":
                case ".Spotlight-V100" :
                case ".TemporaryItems" :
                case ".Trashes" :
                    return false;
                default:
                    // NOFOLLOW_LINKS makes a symlink to a directory fail the directory test, so
                    // linked folders are not descended.
                    return Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) && Files.isReadable(path);
            }
        }
        catch(Exception e)
        {
            // Any exception rejects the path. A root path has no file name, so toString throws and
            // the root is rejected.
            return false;
        }
    }
}
