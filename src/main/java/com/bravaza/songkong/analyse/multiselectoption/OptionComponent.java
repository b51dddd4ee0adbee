/*
 * Common calls the option widgets here implement to reset, restore defaults or save.
 */
package com.bravaza.songkong.analyse.multiselectoption;

public interface OptionComponent
{
    public void reset();

    public void restoreFactoryDefault();

    public void saveChanges();
}
