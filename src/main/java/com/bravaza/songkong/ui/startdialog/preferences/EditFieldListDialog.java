/*
 * A modal dialog for editing a field list that the caller holds in a StringBuilder. setupLists
 * builds the selected list from that text, unsorted, and the available list from the full or
 * optional field set minus the selected fields, sorted. The move buttons shift entries between the
 * two DefaultListModels and resort both. OK overwrites the caller's builder with each selected
 * field's name followed by a comma. Cancel and closing the window dispose without touching it. The
 * constructor runs setupPanel, which calls setupButtons and setupInnerPanel; setupInnerPanel calls
 * setupLists, builds the layout, and then calls the setupData hook.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.FixedSizeButton;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.guielement.StripedListRenderer;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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
 * Preferences
 */
public class EditFieldListDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * These buttons are created when the field is initialised, so they already exist when
     * setupInnerPanel attaches their listeners.
     */
    private final JButton addButton = new FixedSizeButton(TextLabel.ADDBUTTON.getMsg());
    private final JButton removeButton = new FixedSizeButton(TextLabel.REMOVEBUTTON.getMsg());
    private final JButton addAllButton = new FixedSizeButton(TextLabel.ADD_ALL_BUTTON.getMsg());
    private final JButton removeAllButton = new FixedSizeButton(TextLabel.REMOVE_ALL_BUTTON.getMsg());

    /**
     * The layout and groups are assigned in setupInnerPanel before setupData runs, so a subclass
     * can still reach them in that hook.
     */
    GroupLayout layout;
    GroupLayout.SequentialGroup hs1;
    GroupLayout.SequentialGroup hs2;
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

    /** Buttons at Bottom **/
    protected JPanel buttonPanel;

    private JLabel descriptionLabel;

    private JLabel availableFieldsLabel;
    protected JList availableFieldsList;
    private JScrollPane availableFieldsScroll;

    private JLabel currentFieldsLabel;
    protected JList currentFieldsList;
    private JScrollPane currentFieldsScroll;

    //Our in-out parameter, the selected field values
    protected StringBuilder fieldValues;
    /**
     * Shown at the top of the dialog, split into lines of width 100 by MultiLineTooltips.
     */
    private String description;
    /**
     * When true, only SongFieldName.getOptionalSet() is offered; otherwise getFullSet() is.
     */
    protected boolean isOptionalOnly;

    /**
     * Every override that setupPanel reaches runs inside this constructor, before a subclass's own
     * field initialisers. fieldValues must be non-null because setupLists reads it.
     */
    public EditFieldListDialog(JDialog owner, StringBuilder fieldValues,String title,String description,boolean isOptionalOnly)
    {
        super(owner, title, true);
        this.fieldValues=fieldValues;
        this.description=description;
        this.isOptionalOnly=isOptionalOnly;
        setupPanel();
    }


    /**
     * Fill availableFields with the fields the user could add that are not already selected
     */
    protected void loadAvailableFields(List<SongFieldName> availableFields, List<SongFieldName> selectedFields)
    {
        //Get all the fields the user can use
        if(isOptionalOnly)
        {
            // Adds each field of the chosen set that is not already selected. contains scans
            // selectedFields linearly, and the output keeps the set's iteration order, because
            // setupLists sorts afterwards.
            for(SongFieldName s:SongFieldName.getOptionalSet())
            {
                if(!selectedFields.contains(s))
                {
                    availableFields.add(s);
                }

            }
        }
        else
        {
            // Same filtering as the optional branch, applied to the full set.
            for(SongFieldName s: SongFieldName.getFullSet())
            {
                if(!selectedFields.contains(s))
                {
                    availableFields.add(s);
                }

            }
        }
    }

    protected void setupLists()
    {
        List<SongFieldName> availableFields = new ArrayList<SongFieldName>();

        // The selected list starts in the order convertUserPreferenceToList returns for the
        // current text, and it stays unsorted until a move button resorts it.
        List<SongFieldName> selectedFields= SongFieldName.convertUserPreferenceToList(fieldValues.toString());
        DefaultListModel<SongFieldName> currentFieldsModel= new DefaultListModel<SongFieldName>();
        for(SongFieldName s:selectedFields)
        {
            currentFieldsModel.addElement(s);
        }
        currentFieldsList = new JList<SongFieldName>(currentFieldsModel);
        currentFieldsList.setCellRenderer(new StripedListRenderer());

        DefaultListModel<SongFieldName> availableFieldsModel= new DefaultListModel<SongFieldName>();
        // availableFields is filled in place, so the sort below runs on the filtered result.
        loadAvailableFields(availableFields, selectedFields);


        // The initial sort uses SongFieldNameComparator, while later moves resort through
        // sortListModel with FieldNameComparator.
        Collections.sort(availableFields, new SongFieldName.SongFieldNameComparator());
        for(SongFieldName s:availableFields)
        {
            availableFieldsModel.addElement(s);
        }
        // Both lists use DefaultListModel, which the move methods cast to and depend on.
        availableFieldsList = new JList<SongFieldName>(availableFieldsModel);

        availableFieldsList.setCellRenderer(new StripedListRenderer());
    }



    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        //Sets the layout to the innerPanel
        layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Horizontally, hs1 is the three-column row and hs2 holds the description, with hp4
        // stacking the two. Vertically, vs1 runs the description, the label row vp1 and the
        // content row vp2.
        hs1= layout.createSequentialGroup();
        hs2= layout.createSequentialGroup();

        hp1=layout.createParallelGroup();
        hp2=layout.createParallelGroup();
        hp3=layout.createParallelGroup();
        hp4=layout.createParallelGroup();

        // These baseline groups are non-resizable and anchor the baseline to the top, so rows of
        // different heights align from their tops.
        vp1=layout.createBaselineGroup(false,true);
        vp2=layout.createBaselineGroup(false,true);
        vs1=layout.createSequentialGroup();
        vs2=layout.createSequentialGroup();

        // The listeners come from overridable getters, so a subclass can change how moves behave
        // without rebuilding the layout.
        addButton.addActionListener(getAddButtonListener());
        removeButton.addActionListener(getRemoveButtonListener());
        addAllButton.addActionListener(getAddAllButtonListener());
        removeAllButton.addActionListener(getRemoveAllButtonListener());

        descriptionLabel = new JLabel(MultiLineTooltips.splitToolTip(description,100));
        currentFieldsLabel = new SongKongLabel(InfoMessage.MSG_SELECTED_FIELDS.getMsg());
        availableFieldsLabel = new SongKongLabel(InfoMessage.MSG_AVAILABLE_FIELDS.getMsg());


        // Must run before the lines below, which configure and wrap both lists.
        setupLists();

        //We want to to be wide and stretch so use a prototype-cell to set nominal width
        currentFieldsList.setVisibleRowCount(10);
        // Ten visible rows plus a prototype cell of MUSICBRAINZ_RECORDING_WORK_ID fix each list's
        // preferred size, so the columns do not resize as fields move.
        currentFieldsList.setPrototypeCellValue(SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID);
        currentFieldsScroll = new JScrollPane(currentFieldsList);

        availableFieldsList.setVisibleRowCount(10);
        availableFieldsList.setPrototypeCellValue(SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID);
        availableFieldsScroll = new JScrollPane(availableFieldsList);
        // Labels are held at their preferred width. The scroll panes cannot shrink below their
        // preferred width, but their maximum follows the component, which lets them stretch.
        hp1.addComponent(availableFieldsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(availableFieldsScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);
        hp2.addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(addAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp2.addComponent(removeAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp3.addComponent(currentFieldsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(currentFieldsScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);
        hs2.addComponent(descriptionLabel);
        // Related gaps separate the available column, the button column and the selected column.
        hs1.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp3);
        hp4.addGroup(hs1).addGroup(hs2);

        vp1.addComponent(availableFieldsLabel).addComponent(currentFieldsLabel);
        vs2.addComponent(addButton);
        vs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs2.addComponent(addAllButton);
        // The unrelated gap visually separates the two add buttons from the two remove buttons.
        vs2.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs2.addComponent(removeButton);
        vs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs2.addComponent(removeAllButton);

        // The two scroll panes and the button stack share one row, so the buttons sit beside the
        // lists.
        vp2.addComponent(availableFieldsScroll).addComponent(currentFieldsScroll).addGroup(vs2);

        vs1.addComponent(descriptionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(vp1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(vp2);

        layout.setHorizontalGroup(hp4);
        layout.setVerticalGroup(vs1);

        // Runs after both groups are set on the layout but before setupPanel packs the dialog.
        setupData();

        return panel;
    }

    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        // Uses the same border width as StartFixSongsDialog on all four sides.
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE,StartFixSongsDialog.BORDER_SIZE,StartFixSongsDialog.BORDER_SIZE));

        // Has to come before buttonPanel is added below, because setupButtons is what creates it.
        this.setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);

        // positionDisplay runs after pack, once the dialog has its packed size.
        this.pack();
        positionDisplay();

        // Closing the window only disposes the dialog, leaving fieldValues unchanged, as Cancel
        // does.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        // Cancel is handled by this dialog's own actionPerformed, which disposes without saving.
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        // Making OK the default button means Enter commits the list.
        rootPane.setDefaultButton(okButton);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Reached only from Cancel, so fieldValues keeps its original text.
        this.dispose();
    }

    /**
     * Subclasses can override to do custom actions before layout is finalised
     */
    protected void setupData()
    {

    }

    class OkayButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The builder is cleared and refilled in place, not replaced, so the caller that
            // passed it in sees the new value.
            fieldValues.setLength(0);
            fieldValues.append(saveListToString());
            dispose();
        }
    }


    protected ActionListener getAddButtonListener()
    {
        return new EditFieldListDialog.AddButtonListener();
    }

    protected ActionListener getRemoveButtonListener()
    {
        return new EditFieldListDialog.RemoveButtonListener();
    }

    protected ActionListener getAddAllButtonListener()
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Moves every available field into the selected list.
                moveAllFields(availableFieldsList, currentFieldsList);
            }
        };
    }


    protected ActionListener getRemoveAllButtonListener()
    {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Moves every selected field back into the available list.
                moveAllFields(currentFieldsList,availableFieldsList );

            }
        };
    }

    /**
     * Move all fields from primaryList to secondary List
     *
     * @param primaryList
     * @param secondaryList
     */
    protected void moveAllFields(JList primaryList,JList secondaryList)
    {
        // These casts assume the DefaultListModel installed by setupLists; any other model type
        // fails here.
        DefaultListModel primaryModel = (DefaultListModel)primaryList.getModel();
        DefaultListModel secondaryModel= (DefaultListModel) secondaryList.getModel();
        // Copies everything across and then clears the source. For example, primary [C, A] and
        // secondary [B] become primary [] and secondary [B, C, A], which is then sorted.
        for(int i=0;i<primaryModel.size();i++)
        {
            secondaryModel.addElement(primaryModel.getElementAt(i));
        }
        primaryModel.clear();
        sortListModel(secondaryModel);

    }

    /**
     * Sort a ListModel of FieldNames
     * @param model
     */
    protected void sortListModel(DefaultListModel model)
    {
        // Copies the entries out, sorts them with FieldNameComparator, then clears the model and
        // refills it in sorted order. Every element must be a FieldName or the cast fails.
        List<FieldName> tempList = new ArrayList<FieldName>();
        for(int i=0;i<model.size();i++)
        {
            tempList.add((FieldName)model.getElementAt(i));
        }
        Collections.sort(tempList, new FieldName.FieldNameComparator());


        model.clear();
        for (FieldName item : tempList)
        {
            model.addElement(item);
        }

    }

    class AddButtonListener implements ActionListener
    {
        @Override
        public final void actionPerformed(ActionEvent e)
        {
            DefaultListModel availableModel = (DefaultListModel)availableFieldsList.getModel();
            DefaultListModel currentModel= (DefaultListModel) currentFieldsList.getModel();
            // Only the highlighted entries move. An empty selection moves nothing, but both lists
            // are still resorted.
            List<FieldName> values = availableFieldsList.getSelectedValuesList();
            for (FieldName next : values)
            {
                // removeElement drops only the first equal entry, which is enough because each
                // field appears at most once across the two lists.
                availableModel.removeElement(next);
                currentModel.addElement(next);
            }
            // Resorting the selected list here replaces the order it was loaded in from
            // fieldValues.
            sortListModel(availableModel);
            sortListModel(currentModel);
        }
    }

    final class RemoveButtonListener implements ActionListener
    {
        @Override
        public final void actionPerformed(ActionEvent e)
        {
            DefaultListModel availableModel = (DefaultListModel)availableFieldsList.getModel();
            DefaultListModel currentModel= (DefaultListModel) currentFieldsList.getModel();
            // Mirrors the add listener, moving highlighted selected fields back to the available
            // list.
            List<FieldName> values = currentFieldsList.getSelectedValuesList();
            for (FieldName next : values)
            {
                currentModel.removeElement(next);
                availableModel.addElement(next);
            }
            sortListModel(availableModel);
            sortListModel(currentModel);

        }
    }

    /**
     * Appends each selected field's name() followed by a comma, so a list holding only
     * MUSICBRAINZ_RECORDING_WORK_ID gives "MUSICBRAINZ_RECORDING_WORK_ID," and an empty list gives
     * "".
     */
    public String saveListToString ()
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0 ;i< currentFieldsList.getModel().getSize();i++)
        {

            FieldName sfn =  (FieldName)(currentFieldsList.getModel().getElementAt(i));
            sb.append(sfn.name()+",");
        }
        return sb.toString();
    }
}
