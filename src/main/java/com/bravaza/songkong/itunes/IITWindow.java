package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.IID;

/**
 * A window of iTunes, only passed on by the program
 */
@IID("{370D7BE0-3A89-4A42-B902-C75FC138BE09}")
public interface IITWindow extends Com4jObject
{
}
