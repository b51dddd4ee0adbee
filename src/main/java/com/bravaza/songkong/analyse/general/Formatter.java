package com.bravaza.songkong.analyse.general;

import javax.swing.text.DefaultFormatter;

public abstract class Formatter extends DefaultFormatter
{
    String initialValue;

    public static final String IDENT = "$Id: Formatter.java,v 1.9 2009/11/05 14:56:01 devuser Exp $";

    /**
     * Subclass constructor
     */
    protected Formatter()
    {
        // Insert mode: typed characters are inserted instead of overwriting the text after the
        // caret.
        super.setOverwriteMode(false);
    }


    /**
     * Set the initial value
     * @param initialValue
     */
    public final void setInitialValue(String initialValue)
    {
        this.initialValue = initialValue;
    }

    public abstract String formatValue(Object value);

    /**
     * Apply preferences when changed
     */
    public abstract void applyPreferences();

    /**
     * This is called when a character is committed to the field
     *
     * @param s the text typed int
     * @return the valid text after correction, this is what is displayed
     */
    @Override
    public final Object stringToValue(String s)
    {
        // Every committed string goes through correctValue. Since this method is final, subclasses
        // change the result only by overriding correctValue.
        return correctValue(s);
    }

    public final String objectToString(Object value)
    {
         // value must not be null.
         return value.toString();
    }

    /**
     * Correct the value
     *
     * Override to make changes as the text is typed into fields, for example only allow lowercase letters, digits
     * and underscore.
     *
     * @param s current value of textfield
     * @return corrected value
     */
    String correctValue(String s)
    {
        return s;
    }

}
