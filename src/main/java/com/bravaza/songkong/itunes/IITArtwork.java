package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.IID;

/**
 * A piece of artwork of a track, only passed on by the program
 */
@IID("{D0A6C1F8-BF3D-4CD8-AC47-FE32BDD17257}")
public interface IITArtwork extends Com4jObject
{
}
