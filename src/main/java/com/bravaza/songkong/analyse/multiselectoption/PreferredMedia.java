/*
 * Shows one checkbox per media format and converts between their ticked states and an integer
 * bitmask preference, in which each format owns the bit numbered by its getBitNo. The constructor
 * reads the stored mask, restoreFactoryDefault reads the default mask, and saveChanges rebuilds
 * the mask from the boxes. All three rely on the boxes sitting at indices 0 to 3 in the order CD,
 * vinyl, cassette, digital media.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;

import java.math.BigInteger;

import javax.swing.JCheckBox;

public class PreferredMedia extends MultiCheckboxAndHelp
{
    public PreferredMedia(UserOption userOption)
    {
        super(userOption);

        // The stored preference must be an Integer or this cast throws ClassCastException.
        BigInteger mediaFormat = BigInteger.valueOf((Integer) UserOption.PREFERRED_MEDIA.getUserPref().getValue());

        //Add checkboxes
        addCheckbox(new JCheckBox(MediaFormat.CD.getValue(), mediaFormat.testBit(MediaFormat.CD.getBitNo())));
        addCheckbox(new JCheckBox(MediaFormat.VINYL.getValue(), mediaFormat.testBit(MediaFormat.VINYL.getBitNo())));
        addCheckbox(new JCheckBox(MediaFormat.CASSETTE.getValue(), mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo())));
        addCheckbox(new JCheckBox(MediaFormat.DIGITAL_MEDIA.getValue(), mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo())));
    }

    public void restoreFactoryDefault()
    {
        BigInteger mediaFormat = BigInteger.valueOf(UserPreferences.getInstance().getDefaultPreferredMedia());
        getCheckBoxes().get(0).setSelected(mediaFormat.testBit(MediaFormat.CD.getBitNo()));
        getCheckBoxes().get(1).setSelected(mediaFormat.testBit(MediaFormat.VINYL.getBitNo()));
        getCheckBoxes().get(2).setSelected(mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()));
        getCheckBoxes().get(3).setSelected(mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()));
    }

    public void saveChanges()
    {
        // Starts from zero so unticked formats leave their bits clear; for example, ticking only
        // the boxes at indices 0 and 3 sets just the CD and digital media bits.
        BigInteger mediaFormat = BigInteger.valueOf(0L);
        if(getCheckBoxes().get(0).isSelected())
        {
            mediaFormat= mediaFormat.setBit(MediaFormat.CD.getBitNo());
        }
        if(getCheckBoxes().get(1).isSelected())
        {
            mediaFormat= mediaFormat.setBit(MediaFormat.VINYL.getBitNo());
        }
        if(getCheckBoxes().get(2).isSelected())
        {
            mediaFormat= mediaFormat.setBit(MediaFormat.CASSETTE.getBitNo());
        }
        if(getCheckBoxes().get(3).isSelected())
        {
            mediaFormat= mediaFormat.setBit(MediaFormat.DIGITAL_MEDIA.getBitNo());
        }
        UserPreferences.getInstance().setPreferredMedia(mediaFormat.intValue());
    }

}
