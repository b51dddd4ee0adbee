package com.bravaza.songkong.ui.multiselect;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.HelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.OptionComponent;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.EditFieldListDialog;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Manipulates a list of fields (used by multiple UserPreferences)
 */
public class MultiFieldSelect implements HelpLabel,OptionComponent
{
    /**
     * Top level dialog
     */
    protected SizeConstrainedDialog  sfsd;

    /**
     * User preference we are editing
     */
    protected TextUserPreference preference;

    /**
     * User option
     */
    protected UserOption userOption;

    /**
     * Label for the option
     */
    protected JLabel fieldsLabel;

    /**
     * Label to display a summary of the selected fields
     */
    protected JLabel fieldsDisplay;

    /**
     * Button to edit the field list
     */
    protected JButton fieldsButton;

    /**
     * The actual list of fields
     */
    protected StringBuilder fieldsRaw;

    /**
     * Whether only optional fields can be selected
     */
    protected boolean isOptionalOnly;

    /**
     * User interface element for the help tooltip
     */
    private SongKongHelpLabel helpLabel;

    /**
     * Constructor
     */
    public MultiFieldSelect(SizeConstrainedDialog  sfsd, UserOption userOption, String buttonLabel, boolean isOptionalOnly)
    {
        this.sfsd = sfsd;
        this.userOption = userOption;
        this.fieldsLabel   = new SongKongLabel(userOption.getLabelMsg());
        this.isOptionalOnly = isOptionalOnly;
        // The user option must wrap a TextUserPreference, or this cast throws ClassCastException.
        this.preference = (TextUserPreference) userOption.getUserPref();
        this.fieldsDisplay = new JLabel();
        this.helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());

        // A missing preference starts as an empty builder. Edits stay in this builder until
        // saveChanges writes them back.
        setFieldsRaw(new StringBuilder(Strings.nullToEmpty(preference.getValue())));
        // This must follow the creation of fieldsDisplay and fieldsRaw, because subclass overrides
        // of setFieldsDisplay run here before their own constructors finish.
        setFieldsDisplay();

        setFieldsButton(new JButton(buttonLabel));

        // The button must exist before this. getButtonListener is overridable, so subclasses
        // choose the listener here.
        this.getFieldsButton().addActionListener(getButtonListener());
    }

    /**
     * UI representation of the help tooltip
     */
    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public ActionListener getButtonListener()
    {
        return new FieldsButtonListener();
    }

    public JLabel getFieldsLabel()
    {
        return fieldsLabel;
    }

    public JLabel getFieldsDisplay()
    {
        return fieldsDisplay;
    }

    public JButton getFieldsButton()
    {
        return fieldsButton;
    }

    public void setFieldsButton(JButton fieldsButton)
    {
        this.fieldsButton = fieldsButton;
    }

    public StringBuilder getFieldsRaw()
    {
        return fieldsRaw;
    }

    public void setFieldsRaw(StringBuilder fieldsRaw)
    {
        this.fieldsRaw = fieldsRaw;
    }

    /**
     * Set to default value
     */
    public void restoreFactoryDefault()
    {
        // The same builder is cleared and refilled rather than replaced, so every holder of the
        // reference sees the default.
        this.getFieldsRaw().setLength(0);
        this.getFieldsRaw().append(preference.getDefaultValue());
        this.setFieldsDisplay();
    }

    /**
     * Set to existing value
     */
    public void reset()
    {
        // This discards unsaved edits by reloading the stored value into the same builder. A
        // missing value becomes empty.
        this.getFieldsRaw().setLength(0);
        this.getFieldsRaw().append(Strings.nullToEmpty(preference.getValue()));
        this.setFieldsDisplay();
    }

    /**
     * Save changes back to the user preference
     */
    public void saveChanges()
    {
        // This is the only place the edited list is written back to the preference.
        preference.setValue(this.getFieldsRaw().toString());
    }

    class FieldsButtonListener implements ActionListener
    {
        public FieldsButtonListener()
        {
        }

        /**
         * Edit the list of fields
         */
        public void actionPerformed(ActionEvent ae)
        {
            //Edit the field
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, fieldsRaw, userOption.getLabelMsg(), userOption.getTooltipMsg(),isOptionalOnly);
            // isOptionalOnly is passed through so the dialog can limit which fields are offered.
            editMask.setVisible(true);

            //Update the display
            setFieldsDisplay();
        }
    }

    /**
     * Set the list of fields in the UI
     */
    public void setFieldsDisplay()
    {
        fieldsDisplay.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(getFieldsRaw().toString()));
    }
}
