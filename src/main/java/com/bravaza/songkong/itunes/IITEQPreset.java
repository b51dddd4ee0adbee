package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.IID;

/**
 * An equalizer preset of iTunes, only passed on by the program
 */
@IID("{5BE75F4F-68FA-4212-ACB7-BE44EA569759}")
public interface IITEQPreset extends Com4jObject
{
}
