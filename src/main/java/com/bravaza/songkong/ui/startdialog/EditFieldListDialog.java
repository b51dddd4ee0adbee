/*
 * Lets the user choose a set of song fields by moving them between an available list and a
 * selected list, and returns the choice through the StringBuilder the caller passed in. The
 * constructor calls setupPanel, which builds the buttons and then setupInnerPanel. That parses the
 * builder into the selected list, fills the available list with each remaining field from either
 * the optional or the full set, lays out both lists with GroupLayout, and finally calls the
 * setupData hook. Add and Remove move selected entries across and re-sort the target list. OK
 * overwrites the builder with the selected field names, each followed by a comma; Cancel closes
 * without touching it.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.FixedSizeButton;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.guielement.StripedListRenderer;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Dialog for specifying fields to be used for an Action
 */
public class EditFieldListDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Created once per dialog; setupInnerPanel attaches their listeners.
     */
    private final JButton addButton = new FixedSizeButton(TextLabel.ADDBUTTON.getMsg());
    private final JButton removeButton = new FixedSizeButton(TextLabel.REMOVEBUTTON.getMsg());

    /**
     * Assigned in setupInnerPanel, which builds the horizontal and vertical layout from these
     * group fields.
     */
    GroupLayout layout;
    GroupLayout.SequentialGroup hs1;
    GroupLayout.SequentialGroup hs2;

    GroupLayout.SequentialGroup hs3;
    GroupLayout.SequentialGroup hs4;
    GroupLayout.SequentialGroup hs5;
    GroupLayout.SequentialGroup hs6;
    GroupLayout.ParallelGroup hp1;
    GroupLayout.ParallelGroup hp2;
    GroupLayout.ParallelGroup hp3;
    GroupLayout.ParallelGroup hp4;
    GroupLayout.ParallelGroup hp5;
    GroupLayout.ParallelGroup vp1;
    GroupLayout.ParallelGroup vp2;
    GroupLayout.ParallelGroup vp3;
    GroupLayout.ParallelGroup vp4;
    GroupLayout.SequentialGroup vs1;
    GroupLayout.SequentialGroup vs2;
    GroupLayout.SequentialGroup vs3;

    protected JPanel buttonPanel;
    private JLabel descriptionLabel;
    private JLabel availableFieldsLabel;
    protected JList availableFieldsList;
    private JScrollPane availableFieldsScroll;
    private JLabel currentFieldsLabel;
    protected JList currentFieldsList;
    private JScrollPane currentFieldsScroll;
    /**
     * Shared with the caller: read once in setupLists to find the initial selection and
     * overwritten in place by OK, so the caller sees the result in its own builder.
     */
    protected StringBuilder fieldValues;
    private String description;
    /**
     * Chooses whether the available list is drawn from the optional field set or from the full
     * set.
     */
    protected boolean isOptionalOnly;

    /**
     * Create a dialog in size constrained mode
     *
     * @param owner
     * @param title
     * @param fieldValues
     * @param description
     * @param isOptionalOnly
     */
    public EditFieldListDialog(JDialog owner, StringBuilder fieldValues, String title, String description, boolean isOptionalOnly)
    {
        super(owner, title, true);
        this.fieldValues = fieldValues;
        this.description = description;
        this.isOptionalOnly = isOptionalOnly;
        setupPanel();
    }

    /**
     * Add available fields to list
     * @param availableFields
     * @param selectedFields
     */
    protected void loadAvailableFields(List<SongFieldName> availableFields,List<SongFieldName> selectedFields)
    {
        // Only fields not already selected are appended, so a field starts in at most one list.
        // availableFields is filled in place and is not cleared first.
        if (isOptionalOnly)
        {
            for (SongFieldName s : SongFieldName.getOptionalSet())
            {
                if (!selectedFields.contains(s))
                {
                    availableFields.add(s);
                }
            }
        }
        else
        {
            for (SongFieldName s : SongFieldName.getFullSet())
            {
                if (!selectedFields.contains(s))
                {
                    availableFields.add(s);
                }
            }
        }

    }

    /**
     * Create the selected and available field lists
     */
    protected void setupLists()
    {
        List<SongFieldName> availableFields = new ArrayList<SongFieldName>();
        // The initial selection keeps the order produced by parsing the preference string; only
        // the available list is sorted here.
        List<SongFieldName> selectedFields = SongFieldName.convertUserPreferenceToList(fieldValues.toString());
        DefaultListModel<SongFieldName> currentFieldsModel = new DefaultListModel<SongFieldName>();
        for (SongFieldName s : selectedFields)
        {
            currentFieldsModel.addElement(s);
        }
        currentFieldsList = new JList(currentFieldsModel);
        currentFieldsList.setCellRenderer(new StripedListRenderer());


        DefaultListModel<SongFieldName> availableFieldsModel = new DefaultListModel<SongFieldName>();
        loadAvailableFields(availableFields,selectedFields);

        // Sorted with SongFieldNameComparator; later Add and Remove re-sort with the elements'
        // natural ordering instead.
        Collections.sort(availableFields, new SongFieldName.SongFieldNameComparator());

        for (SongFieldName s : availableFields)
        {
            availableFieldsModel.addElement(s);
        }
        availableFieldsList = new JList(availableFieldsModel);
        availableFieldsList.setCellRenderer(new StripedListRenderer());

    }

    /**
     * Create GUI elements on panel
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();


        //Setup Layout
        layout = new GroupLayout(panel);
        panel.setLayout(layout);
        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();
        hp3 = layout.createParallelGroup();
        hp4 = layout.createParallelGroup();
        // Baseline groups align the two labels on their text baseline; false keeps the group from
        // resizing and true anchors the baseline to the top.
        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vs1 = layout.createSequentialGroup();
        vs2 = layout.createSequentialGroup();

        //Actions
        addButton.addActionListener(getAddButtonListener());
        removeButton.addActionListener(getRemoveButtonListener());

        //Description
        descriptionLabel = new JLabel(MultiLineTooltips.splitToolTip(description, 100));


        //Labels
        currentFieldsLabel = new SongKongLabel(InfoMessage.MSG_SELECTED_FIELDS.getMsg());
        availableFieldsLabel = new SongKongLabel(InfoMessage.MSG_AVAILABLE_FIELDS.getMsg());

        //Lists
        setupLists();
        // Ten visible rows set the scroll pane's preferred height. The prototype value makes each
        // list size its cells from that one field rather than measuring every entry, so both lists
        // keep a fixed cell size.
        currentFieldsList.setVisibleRowCount(10);
        currentFieldsList.setPrototypeCellValue(SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID);

        currentFieldsScroll = new JScrollPane(currentFieldsList);
        availableFieldsList.setVisibleRowCount(10);
        availableFieldsList.setPrototypeCellValue(SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID);

        availableFieldsScroll = new JScrollPane(availableFieldsList);

        //Layout horizontally
        //Column cant use ALIGNMENT as all objects same size, so need to create column of three columns using
        //group within a group
        hp1.addComponent(availableFieldsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE).addComponent(availableFieldsScroll,
                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);

        // Add and Remove share the middle column at fixed preferred size.
        hp2.addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE);

        hp3.addComponent(currentFieldsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE).addComponent(currentFieldsScroll,
                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);


        hs2.addComponent(descriptionLabel);


        //Column
        hs1.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(hp3);
        hp4.addGroup(hs1).addGroup(hs2);

        //Layout vertically
        vp1.addComponent(availableFieldsLabel).addComponent(currentFieldsLabel);
        vs2.addComponent(addButton);
        vs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs2.addComponent(removeButton);
        // Both scroll panes and the button stack share one parallel group, so the buttons start
        // level with the tops of the lists.
        vp2.addComponent(availableFieldsScroll).addComponent(currentFieldsScroll).addGroup(vs2);
        // Top to bottom: description, a larger unrelated gap, the two labels, then the lists with
        // the buttons beside them.
        vs1.addComponent(descriptionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(vp1).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(vp2);
        //Set the horizontal group
        layout.setHorizontalGroup(hp4);
        //Set the vertical group

        layout.setVerticalGroup(vs1);

        //Initialise data
        setupData();
        return panel;
    }


    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));
        // Buttons are built before the inner panel so buttonPanel exists when it is added to the
        // south edge.
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);

        // pack sizes the dialog from the preferred sizes set up above before positionDisplay
        // places it.
        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    /**
     * Create OK and cancel buttons
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /**
     * Cancel handler: closes without writing to fieldValues, so the caller's builder keeps its
     * original text.
     */
    public void actionPerformed(ActionEvent ae)
    {
        dispose();
    }

    /**
     * Set up fields on dialog at opening
     */
    protected void setupData()
    {

    }

    /**
     * Save values
     */
    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Clearing then appending changes the caller's own builder rather than replacing the
            // reference.
            fieldValues.setLength(0);
            fieldValues.append(saveListToString());
            dispose();
        }
    }

    protected ActionListener getAddButtonListener()
    {
        return new AddButtonListener();
    }

    protected ActionListener getRemoveButtonListener()
    {
        return new RemoveButtonListener();
    }

    final class AddButtonListener implements ActionListener
    {
        public final void actionPerformed(ActionEvent e)
        {
            // currentModel is only set inside the loop, so it stays null when nothing is selected;
            // the size check below avoids using it then.
            DefaultListModel currentModel = null;
            java.util.List<SongFieldName> values = availableFieldsList.getSelectedValuesList();
            for (SongFieldName next : values)
            {
                ((DefaultListModel) availableFieldsList.getModel()).removeElement(next);
                currentModel = (DefaultListModel) currentFieldsList.getModel();
                currentModel.addElement(next);
            }
            if (values.size() > 0)
            {
                Object[] unorderedList = currentModel.toArray();
                // Re-sorts the whole selected list by the elements' natural ordering, so the order
                // loaded from the preference is lost after any addition.
                Arrays.sort(unorderedList);
                currentModel.clear();
                for (Object next : unorderedList)
                {
                    currentModel.addElement(next);
                }
            }
        }
    }

    final class RemoveButtonListener implements ActionListener
    {
        public final void actionPerformed(ActionEvent e)
        {
            // Mirror of Add: availableModel stays null unless something was selected, hence the
            // size check.
            DefaultListModel availableModel = null;
            java.util.List<SongFieldName> values = currentFieldsList.getSelectedValuesList();
            for (SongFieldName next : values)
            {
                ((DefaultListModel) currentFieldsList.getModel()).removeElement(next);
                availableModel = (DefaultListModel) availableFieldsList.getModel();
                availableModel.addElement(next);
            }
            if (values.size() > 0)
            {
                Object[] unorderedList = availableModel.toArray();
                // The available list is re-sorted with natural ordering, not with the comparator
                // used in setupLists.
                Arrays.sort(unorderedList);
                availableModel.clear();
                for (Object next : unorderedList)
                {
                    availableModel.addElement(next);
                }
            }
        }
    }

    /**
     * Convert selected fields to a comma separated string
     *
     * @return
     */
    public String saveListToString()
    {
        // Each field's name() is followed by a comma, including the last. A list holding only
        // MUSICBRAINZ_RECORDING_WORK_ID gives "MUSICBRAINZ_RECORDING_WORK_ID,", and an empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < currentFieldsList.getModel().getSize(); i++)
        {
            SongFieldName sfn = (SongFieldName) currentFieldsList.getModel().getElementAt(i);
            sb.append(sfn.name() + ",");
        }
        return sb.toString();
    }
}
