package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.DefaultMethod;
import com4j.IID;
import com4j.VTID;

import java.util.Iterator;

/**
 * Artwork collection exposed over COM. Iteration walks the COM enumerator and yields plain
 * Com4jObject values, while item returns IITArtwork directly.
 */
@IID("{BF2742D7-418C-4858-9AF9-2981B062D23E}")
public abstract interface IITArtworkCollection extends Com4jObject, Iterable<Com4jObject>
{
  // Methods:
  /**
   * <p>
   * Getter method for the COM property "<code>Count</code>"
   * </p>
   * 
   * @return  Returns a value of type <code>int</code>
   */

  @VTID(7)
  @DISPID(1610743808)
  int count();


  /**
   * <p>
   * Method <code>Item</code>.
   * </p>
   * 
   * @param Index  Mandatory int parameter.
   * @return  Returns a value of type {@link IITArtwork}
   */

  @VTID(8)
  @DISPID(0)
  @DefaultMethod
  IITArtwork item(
   int Index);


  /**
   * <p>
   * Method <code>_NewEnum</code>.
   * </p>
   * 
   * @return  Returns a value of type <code>java.util.Iterator<Com4jObject></code>
   */

  @Override
  @VTID(9)
  @DISPID(-4)
  Iterator<Com4jObject> iterator();

};
