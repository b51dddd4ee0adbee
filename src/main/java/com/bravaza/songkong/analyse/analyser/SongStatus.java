/*
 * Records two independent flags for a song, whether its metadata and whether its filename were
 * changed; both start false and change only through their setters.
 */
package com.bravaza.songkong.analyse.analyser;

public class SongStatus
{
    private boolean isMetadataChanged = false;
    private boolean isFilenameChanged = false;

    public boolean isMetadataChanged()
    {
        return isMetadataChanged;
    }

    public void setMetadataChanged(boolean metadataChanged)
    {
        isMetadataChanged = metadataChanged;
    }

    public boolean isFilenameChanged()
    {
        return isFilenameChanged;
    }

    public void setFilenameChanged(boolean filenameChanged)
    {
        isFilenameChanged = filenameChanged;
    }
}
