/*
 * Gives the multi-field selector a button that opens an artwork field list dialog on the shared
 * raw field list and then calls setFieldsDisplay.
 */
package com.bravaza.songkong.ui.multiselect;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ArtworkMultiFieldSelect extends MultiFieldSelect

{


    public ArtworkMultiFieldSelect(SizeConstrainedDialog sfsd, UserOption userOption, String buttonLabel)	{
        super(sfsd,userOption,buttonLabel,false);
    }

    public ActionListener getButtonListener()
    {
        // Each call builds a new listener; none is cached.
        return new DeleteArtworkButtonListener();
    }

  //TODO What if multiple listeners
    class DeleteArtworkButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// The dialog receives fieldsRaw plus the option's label and tooltip messages.
			EditFieldListDialog editMask = new AllArtworkFieldListDialog(sfsd, fieldsRaw,userOption.getLabelMsg(), userOption.getTooltipMsg());
            editMask.setVisible(true);
            // Runs only once setVisible returns.
            setFieldsDisplay();
        }
	}

  }
