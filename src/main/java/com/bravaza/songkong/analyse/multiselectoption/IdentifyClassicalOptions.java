/*
 * Lists three choices for whether tracks are treated as classical, each with a text label. It
 * builds a declaration-order option list keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum IdentifyClassicalOptions
{
  APPLY_ALGORITHM(TextLabel.IDENTIFY_CLASSICAL_ALGORITHM),
  NONE_CLASSICAL(TextLabel.IDENTIFY_CLASSICAL_NONE),
  ALL_CLASSICAL(TextLabel.IDENTIFY_CLASSICAL_ALL),
  /**
   * The comma before the semicolon is allowed in Java and declares no extra constant.
   */
  ;

  private TextLabel label;

  /**
   * Constructor
   *
   * @param label
   */
  IdentifyClassicalOptions(TextLabel label)
  {
    this.label = label;
  }

  /**
   * @return label text
   */
  public String getName()
  {
    return label.getMsg();
  }
  /**
   * @return label
   */
  public TextLabel getLabel()
  {
    return label;
  }

  /**
   * @return display name
   */
  public String toString()
  {
    return getName();
  }


  /**
   * @return options as NameKey list
   */
  public static List<NameKey> getOptions()
  {
    List<NameKey> options = new ArrayList<NameKey>();
    for (IdentifyClassicalOptions next : IdentifyClassicalOptions.values())
    {
      // The keys are 0 for APPLY_ALGORITHM, 1 for NONE_CLASSICAL and 2 for ALL_CLASSICAL.
      options.add(new NameKey(next.ordinal(), next.getLabel()));
    }
    return options;
  }
}
