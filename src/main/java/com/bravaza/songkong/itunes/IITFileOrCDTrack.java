package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;
import com4j.PropPut;

/**
 * A track held in a file (or on a CD) of iTunes
 */
@IID("{00D7FE99-7868-4CC7-AD9E-ACFD70D09566}")
public interface IITFileOrCDTrack extends IITTrack
{
    /**
     * @return full path of the file
     */
    @DISPID(1610874880)
    @PropGet
    String location();

    /**
     * @param location new path of the file
     */
    @DISPID(1610874880)
    @PropPut
    void location(String location);

    /**
     * Reread the track's information from its file
     */
    @DISPID(1610874881)
    void updateInfoFromFile();

    @DISPID(1610874906)
    @PropPut
    void albumArtist(String albumArtist);

    @DISPID(1610874922)
    @PropPut
    void sortAlbumArtist(String sortAlbumArtist);

    @DISPID(1610874924)
    @PropPut
    void sortArtist(String sortArtist);

    @DISPID(1610874926)
    @PropPut
    void sortComposer(String sortComposer);
}
