/*
 * A Counter whose label shows its value followed by a percent sign, so a value of 40 displays as
 * 40%; increment, set and add change the inherited atomic value directly.
 */
package com.bravaza.songkong.ui.progressdialog.counters;

import javax.swing.JLabel;

/**
 * Counter that can be specified as a percentage
 */
public class PercentageCounter extends Counter
{
  public PercentageCounter(String text)
  {
    super(text);
  }

  public PercentageCounter(String text,boolean isIndeterminate, boolean isRemainsIndeterminate)
  {
    super(text,isIndeterminate,isRemainsIndeterminate);
  }

  @Override
  public int increment()
  {
    int newVal = counter.incrementAndGet();
    return newVal;
  }

  @Override
  public void set(int value)
  {
    counter.set(value);
  }

  @Override
  public void add(int value)
  {
    counter.addAndGet(value);
  }

  @Override
  public JLabel getCountAsTextField()
  {
    // While the counter stays indeterminate the label text is left untouched and the label is
    // returned as it is.
    if(!isRemainsIndeterminate)
    {
      countAsTextField.setText(counter.toString() + "%");
    }
    return countAsTextField;
  }
}
