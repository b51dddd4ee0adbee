/*
 * Groups the per-source metadata blocks of one record: freedb, rovi, musicbrainz, the file's own
 * data and a default block. getBestMetadataProvider picks among these blocks, and any of them may
 * be null.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import com.google.gson.annotations.SerializedName;

public class UnitiCoreMeta
{
    /**
     * Gson binds these fields to JSON keys of the same name.
     */
    private UnitiCoreFreedb freedb;
    private UnitiCoreRovi   rovi;
    private UnitiCoreMusicBrainz musicbrainz;
    private UnitiCoreFile   file;
    /**
     * "default" is a reserved word in Java, so the JSON key "default" is bound to the field named
     * defaults through this annotation.
     */
    @SerializedName("default")
    private UnitiCoreDefault defaults;

    public UnitiCoreFreedb getFreedb()
    {
        return freedb;
    }

    public void setFreedb(UnitiCoreFreedb freedb)
    {
        this.freedb = freedb;
    }

    /**
     * The fallback block that getBestMetadataProvider returns when nothing else applies.
     */
    public UnitiCoreDefault getDefaults()
    {
        return defaults;
    }

    public void setDefaults(UnitiCoreDefault defaults)
    {
        this.defaults = defaults;
    }

    public UnitiCoreRovi getRovi()
    {
        return rovi;
    }

    public void setRovi(UnitiCoreRovi rovi)
    {
        this.rovi = rovi;
    }

    /**
     * Not consulted by getBestMetadataProvider, since this type is not a provider.
     */
    public UnitiCoreFile getFile()
    {
        return file;
    }

    public void setFile(UnitiCoreFile file)
    {
        this.file = file;
    }

    public UnitiCoreMusicBrainz getMusicbrainz()
    {
        return musicbrainz;
    }

    public void setMusicbrainz(UnitiCoreMusicBrainz musicbrainz)
    {
        this.musicbrainz = musicbrainz;
    }
}
