package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.fileloader.FileMapping;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * For a set of distinct folders determines their base, this will effectively be the source folder
 * passed in
 * <p>
 * In addition it also determines any sub folder for each distinct folder, this will often be
 * empty but not always for example:
 * <p>
 * SongkongTest/Music/i Movo/subfolder1/subfolder2
 * passed as source folder:
 * SongkongTest/Music
 * <p>
 * will give base folder of
 * SongkongTest/Music
 * <p>
 * will give sub folder of
 * <p>
 * i Movo/subfolder1/subfolder2
 */
public class DistinctBaseSubFolder
{
    private Path distinctFolder;
    private String base;
    private String sub;

    public Path getDistinctFolder()
    {
        return distinctFolder;
    }

    public void setDistinctFolder(Path distinctFolder)
    {
        this.distinctFolder = distinctFolder;
    }

    public String getBase()
    {
        return base;
    }

    public void setBase(String base)
    {
        this.base = base;
    }

    public String getSub()
    {
        return sub;
    }

    public void setSub(String sub)
    {
        this.sub = sub;
    }

    /**
     * Each distinct folder's path string is expected to begin with its base folder's path string,
     * because sub is cut from it by length.
     */
    public static List<DistinctBaseSubFolder> getBaseFolderAndSubFolderForEachDistinctFolder(FileMapping fileMapping)
    {
        List<DistinctBaseSubFolder> dbsfs = new ArrayList<>();

        Path base;
        for (Path distinctPath : fileMapping.getDistinctFolders())
        {
            DistinctBaseSubFolder dbsf = new DistinctBaseSubFolder();
            dbsf.setDistinctFolder(distinctPath);

            base = fileMapping.getBaseFolderForDistinctFolder(distinctPath);
            // A distinct folder that is its own base has an empty sub.
            if (base.equals(distinctPath))
            {
                dbsf.setBase(base.toString());
                dbsf.setSub("");
            }
            else
            {
                //Base ends with separator, so it is not included at start of sub
                if (base.toString().charAt(base.toString().length() - 1) == File.separatorChar)
                {
                    // Example: base "/" and distinct folder "/music/a" give sub "music/a", with no
                    // separator to skip.
                    dbsf.setBase(base.toString());
                    dbsf.setSub(distinctPath.toString().substring(base.toString().length()));

                }
                //Skip the separator following base so sub does not begin with it
                else
                {
                    // Example: base "/music" and distinct folder "/music/a/b" give sub "a/b",
                    // which is the base length plus one for the separator.
                    dbsf.setBase(base.toString());
                    dbsf.setSub(distinctPath.toString().substring(base.toString().length() + 1));
                }
            }
            dbsfs.add(dbsf);
        }
        return dbsfs;
    }
}
