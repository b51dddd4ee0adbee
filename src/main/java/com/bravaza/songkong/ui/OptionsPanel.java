/*
 * Provides an abstract Swing panel that option screens extend, with four roles that share its
 * state. It keeps a list of option components so that restore-defaults, reset and save act on
 * every registered option in turn. It keeps a set of help labels whose visibility follows the
 * general show-help preference. It keeps a preview checkbox that is locked on when the license is
 * weaker than the task needs. It also offers helpers that build GroupLayout rows and columns,
 * mostly with fixed preferred sizes and related, unrelated or fixed twelve-pixel gaps between
 * rows.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.multiselectoption.EditFileButtonLabel;
import com.bravaza.songkong.analyse.multiselectoption.HelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.LabelAndField;
import com.bravaza.songkong.analyse.multiselectoption.LabelAndTextField;
import com.bravaza.songkong.analyse.multiselectoption.MultiCheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.multiselectoption.OptionComponent;
import com.bravaza.songkong.analyse.multiselectoption.SpinnerAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextAreaAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndTwoButtonsAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

public abstract class OptionsPanel extends JPanel
{
    //By Default Use a gap of 12 in between groups of elements
    public static final int VERTICAL_SEPERATOR_SIZE = 12;

    /**
     * Help entries that showHelp and hideHelp toggle; being a HashSet, registering the same entry
     * twice keeps one copy and iteration order is not the order of registration.
     */
    protected Set<HelpLabel> elementsWithHelp = new HashSet<HelpLabel>();

    /**
     * Register an entry here for its help label to follow the show-help preference when swapHelp
     * runs from wrapContentsPanel.
     */
    protected void addElementToHelp(HelpLabel helpLabel)
    {
        elementsWithHelp.add(helpLabel);
    }

    /**
     * Built by checkPreviewRestrictions and read by savePreview, so the restriction check has to
     * run before the panel is laid out or saved.
     */
    protected CheckboxAndHelp isPreviewOnlyCheckbox;
    /**
     * Set only by the task-detail constructor; the no-argument constructor leaves it null, so
     * checkPreviewRestrictions needs the other constructor.
     */
    protected AbstractTaskDetail taskDetail;

    /**
     * Each call replaces the field with a new checkbox, so any earlier layout still holds the old
     * instance; call it before adding the checkbox to a layout.
     */
    private void isFullRequiredPreview()
    {
        isPreviewOnlyCheckbox = new CheckboxAndHelp(UserOption.IS_PREVIEW);
        // On a lite or reverted license the checkbox is forced on and disabled, leaving the user
        // unable to turn preview off.
        if(LicenseType.isLite() || LicenseType.isLicenseReverted())
        {
            isPreviewOnlyCheckbox.getCheckbox().setSelected(true);
            isPreviewOnlyCheckbox.getCheckbox().setEnabled(false);
        }
    }

    /**
     * Same replacement rule as isFullRequiredPreview, but the lock applies unless the license is
     * premium or the melco type.
     */
    private void isProRequiredPreview()
    {
        isPreviewOnlyCheckbox = new CheckboxAndHelp(UserOption.IS_PREVIEW);
        if(!LicenseType.getPremium() && !LicenseType.isMelco())
        {
            isPreviewOnlyCheckbox.getCheckbox().setSelected(true);
            isPreviewOnlyCheckbox.getCheckbox().setEnabled(false);
        }
    }

    /**
     * Premium is checked first, so a task that reports both requirements gets the stricter premium
     * rule; if it reports neither, no checkbox is created and the field keeps its previous value.
     */
    protected void checkPreviewRestrictions()
    {
        if(taskDetail.isPremiumLicenseRequired())
        {
            isProRequiredPreview();
        }
        else if (taskDetail.isStandardLicenseRequired())
        {
           isFullRequiredPreview();
        }
    }

    /**
     * Stacks children top to bottom; the large maximum size lets a parent BoxLayout stretch the
     * panel instead of capping it at its preferred size.
     */
    public OptionsPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setMaximumSize(new Dimension(5000,5000));
        setBorder(new EmptyBorder(SizeConstrainedDialog.BORDER_SIZE, SizeConstrainedDialog.BORDER_SIZE,SizeConstrainedDialog.BORDER_SIZE,SizeConstrainedDialog.BORDER_SIZE));
    }

    /**
     * Same setup as the no-argument constructor, plus the task detail that
     * checkPreviewRestrictions reads.
     */
    public OptionsPanel(AbstractTaskDetail taskDetail)
    {
        this.taskDetail = taskDetail;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setMaximumSize(new Dimension(5000,5000));
        setBorder(new EmptyBorder(SizeConstrainedDialog.BORDER_SIZE, SizeConstrainedDialog.BORDER_SIZE,SizeConstrainedDialog.BORDER_SIZE,SizeConstrainedDialog.BORDER_SIZE));
    }

    /**
     * Applies the help preference before wrapping, so help labels already registered start in the
     * right visible state; the layout then switches to horizontal so the single scroll pane fills
     * the width.
     */
    public void wrapContentsPanel(JPanel innerPanel)
    {
        swapHelp();
        innerPanel.setAlignmentY(TOP_ALIGNMENT);
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        JScrollPane sp = new JScrollPane(innerPanel);
        // An empty border removes the scroll pane's default outline so only the panel's own border
        // shows.
        sp.setBorder(BorderFactory.createEmptyBorder());
        this.add(sp);
    }
    /**
     * Unlike the panel overload, this does not call swapHelp, so help visibility is left to the
     * caller.
     */
    public void wrapContentsPanel(JScrollPane scrollpane)
    {
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        this.add(scrollpane);
    }


    // Elements to be managed
    private final List<OptionComponent> optionComponents = new ArrayList<OptionComponent>();

    /**
     * Components are kept in call order and are not deduplicated; registering one twice makes it
     * restore, reset and save twice.
     */
    protected final void addOptionComponents(OptionComponent... components) {
        optionComponents.addAll(Arrays.asList(components));
    }

    /**
     * Every component is restored before afterOptionsChanged runs, so dependent options are
     * updated against the final values and not part-way through.
     */
    public void restoreFactoryDefaults() {
        for (OptionComponent component : optionComponents) {
            component.restoreFactoryDefault();
        }
        afterOptionsChanged();
    }

    /**
     * Same order as restoreFactoryDefaults: all components reset first, then one
     * afterOptionsChanged pass.
     */
    public void reset() {
        for (OptionComponent component : optionComponents) {
            component.reset();
        }
        afterOptionsChanged();
    }

    /**
     * Always returns true and does not call afterOptionsChanged; with no registered components it
     * does nothing.
     */
    public boolean saveChanges() {
        for (OptionComponent component : optionComponents) {
            component.saveChanges();
        }
        return true;
    }

    //Update state of other options based on other options
    public void afterOptionsChanged()
    {

    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getInfoHelpUrl()
    {
        return null;
    }

    //Clean up when cancel has been used
    public void cancel()
    {

    }

    /**
     * Label and tooltip both come from the user option; the tooltip is passed through the
     * multi-line splitter before it is set.
     */
    public static JCheckBox userOptionCheckbox(UserOption userOption, boolean checked)
    {
        JCheckBox checkbox = new JCheckBox(userOption.getLabelMsg(),checked);
        checkbox.setToolTipText(MultiLineTooltips.splitToolTip(userOption.getTooltipMsg()));
        return checkbox;
    }

    /**
     * Items are added in the order getOptions returns, so selected is an index into that order;
     * for example, with three options, 2 picks the third.
     */
    public static ComboLabel userOptionCombo(UserOption userOption, int selected)
    {
        ComboLabel cl = new ComboLabel();
        JLabel label = new SongKongLabel(userOption.getLabelMsg());
        label.setToolTipText(MultiLineTooltips.splitToolTip(userOption.getTooltipMsg()));
        cl.setLabel(label);
        JComboBox combo = new JComboBox();
        for(NameKey next : userOption.getOptions())
        {
            combo.addItem(next.getName());
        }
        //Set positions
        combo.setSelectedIndex(selected);
        //Set tooltips
        combo.setToolTipText(MultiLineTooltips.splitToolTip(userOption.getTooltipMsg()));
        cl.setCombo(combo);
        cl.getCombo().setVisible(true);
        cl.getLabel().setVisible(true);
        return cl;
    }

    /**
     * Unlike the other factories, this passes 100 as a second argument to the tooltip splitter.
     */
    public static JLabel userOptionLabel(UserOption userOption)
    {
        JLabel label = new SongKongLabel(userOption.getLabelMsg());
        label.setToolTipText(MultiLineTooltips.splitToolTip(userOption.getTooltipMsg(),100));
        label.setVisible(true);
        return label;
    }

    /**
     * Each component is given minimum, preferred and maximum all equal to its preferred size, so
     * none of them stretch with the column.
     */
    public ParallelGroup addHorizontal(GroupLayout layout, JComponent... components)
    {
        ParallelGroup hp = layout.createParallelGroup();
        for(JComponent next: components)
        {
            hp.addComponent(next,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        return hp;
    }

    /**
     * Lays out label, gap, then each checkbox followed by a related gap, so a trailing gap follows
     * the last checkbox; the label is added with default sizes.
     */
    public SequentialGroup addHorizontalMultiCheckbox(GroupLayout layout, MultiCheckboxAndHelp mc)
    {
        SequentialGroup hsEntry = layout.createSequentialGroup();
        hsEntry.addComponent(mc.getLabel());
        hsEntry.addPreferredGap(ComponentPlacement.RELATED);
        for(JCheckBox next : mc.getCheckBoxes())
        {
            hsEntry.addComponent(next);
            hsEntry.addPreferredGap(ComponentPlacement.RELATED);

        }
        return hsEntry;
    }

    /**
     * Builds a labels column, a related gap, then a fields column, so all labels share one width
     * and all fields start at the same x.
     */
    public SequentialGroup addHorizontalPairs(GroupLayout layout, ParallelGroup hpEntryLabels, ParallelGroup hpEntryFields)
    {
        SequentialGroup hsEntry = layout.createSequentialGroup();
        hsEntry.addGroup(hpEntryLabels);
        hsEntry.addPreferredGap(ComponentPlacement.RELATED);
        hsEntry.addGroup(hpEntryFields);
        return hsEntry;
    }

    /**
     * The fixed 30-pixel leading gap indents the column; components keep fixed preferred sizes as
     * in addHorizontal.
     */
    public SequentialGroup addIndentedHorizontal(GroupLayout layout, JComponent... components)
    {
        SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        Group hp = layout.createParallelGroup();
        for(JComponent next: components)
        {
            hp.addComponent(next,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        hsIndent.addGroup(hp);
        return hsIndent;
    }

    /**
     * Same 30-pixel indent as the component overload, but wraps an already built group.
     */
    public SequentialGroup addIndentedHorizontal(GroupLayout layout, Group group)
    {
        SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        hsIndent.addGroup(group);
        return hsIndent;
    }

    /**
     * Adds a fixed VERTICAL_SEPERATOR_SIZE gap, not a preferred gap, after the label; the
     * option-type helpers below use it for help labels.
     */
    public static void addToMainVertical(SequentialGroup vs1, JLabel label)
    {
        vs1.addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        vs1.addGap(VERTICAL_SEPERATOR_SIZE);
    }

    /**
     * Same fixed twelve-pixel spacing as the label overload, for a text area at its preferred
     * height.
     */
    public static void addToMainVertical(SequentialGroup vs1, JTextArea textArea)
    {
        vs1.addComponent(textArea,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        vs1.addGap(VERTICAL_SEPERATOR_SIZE);
    }

    /**
     * A baseline group anchored to the top lines the text of the components up on one row; the
     * unrelated gap after it is the larger of the two LayoutStyle gaps.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, List<JComponent> labels)
    {

        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            for(JComponent next:labels)
            {
                parallelGroup.addComponent(next, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }
    /**
     * Varargs twin of the list overload, with the same baseline row and unrelated gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JComponent... labels)
    {

        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            for(JComponent next:labels)
            {
                parallelGroup.addComponent(next, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * The maximum size is DEFAULT_SIZE rather than PREFERRED_SIZE, so components in this row may
     * grow taller than preferred, up to their own maximum; the text-area helper uses this for its
     * scroll pane.
     */
    public static void addToMainVerticalMax(GroupLayout layout, SequentialGroup vs1, JComponent... labels)
    {

        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            for(JComponent next:labels)
            {
                parallelGroup.addComponent(next, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);
            }
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * Same baseline row as addToMainVertical, but follows it with the smaller related gap so the
     * next row sits close.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, JComponent... labels)
    {

        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            for(JComponent next:labels)
            {
                parallelGroup.addComponent(next, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    /**
     * Single-label baseline row followed by a related gap.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, JLabel label)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup.addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }
    /**
     * Label and combo on one baseline row; this overload ends with a related gap while the similar
     * field overloads with buttons end with an unrelated one.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JLabel label, JComboBox comboBox)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (comboBox,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    /**
     * Identical row to the label and combo overload but followed by an unrelated gap.
     */
    public static void addToMainVerticalUnrelated(GroupLayout layout, SequentialGroup vs1, JLabel label, JComboBox comboBox)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            parallelGroup
                    .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                    .addComponent (comboBox,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * Label and text field on one baseline row, followed by a related gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JLabel label, JTextField textfield)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (textfield,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    /**
     * Label, field and button on one baseline row; the unrelated gap after it separates it from
     * the next option.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JLabel label, JTextField textfield, JButton button)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (textfield,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (button,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * Four-component baseline row, laid out like the one-button version with a second button.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JLabel label, JTextField textfield, JButton button1, JButton button2)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (textfield,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (button1,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent (button2,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * Label and button row with an unrelated gap; addToMainVerticalRelated has the same row with a
     * related gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JLabel label, JButton button)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent(button,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * Related-gap twin of the label and button overload.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, JLabel label, JButton button)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(label,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent(button,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    /**
     * Checkbox and button share a baseline row, followed by a related gap.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, JCheckBox checkbox, JButton button)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup
                .addComponent(checkbox,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                .addComponent(button,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }


    /**
     * Delegates with isRelated false, so a bare checkbox is followed by an unrelated gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JCheckBox cb)
    {
        addToMainVertical(layout,vs1,cb,false);
    }

    /**
     * The related gap keeps the help label close below its checkbox, and the fixed twelve-pixel
     * gap after the help separates it from the next option.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, CheckboxAndHelp cb)
    {
        addToMainVerticalRelated(layout,vs1,cb.getCheckbox());
        addToMainVertical(vs1,cb.getHelpLabel());
    }

    /**
     * The label is added with default sizes while the checkboxes are fixed; all share one baseline
     * row, then the help label follows after a related gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, MultiCheckboxAndHelp cb)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
            parallelGroup.addComponent(cb.getLabel());
            for(JComponent next:cb.getCheckBoxes())
            {
                parallelGroup.addComponent(next, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            }
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
        addToMainVertical(vs1,cb.getHelpLabel());
    }

    /**
     * Label and button row with an unrelated gap, then the help label with its fixed gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, EditFileButtonLabel labelButtonAndHelp)
    {
        addToMainVertical(layout,vs1,labelButtonAndHelp.getLabel(),labelButtonAndHelp.getButton());
        addToMainVertical(vs1, labelButtonAndHelp.getHelpLabel());
    }

    /**
     * Label and text field row with a related gap, then the help label with its fixed gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, LabelAndTextField textFieldAndHelp)
    {
        addToMainVertical(layout,vs1,textFieldAndHelp.getLabel(),textFieldAndHelp.getTextField());
        addToMainVertical(vs1,textFieldAndHelp.getHelpLabel());
    }

    /**
     * Resolves to the three-component overload, so the row ends with an unrelated gap before the
     * help label.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, TextFieldAndButtonAndHelp textFieldAndHelp)
    {
        addToMainVertical(layout,vs1,textFieldAndHelp.getLabel(),textFieldAndHelp.getTextField(),textFieldAndHelp.getButton());
        addToMainVertical(vs1,textFieldAndHelp.getHelpLabel());
    }

    /**
     * Three vertical steps: the label alone on a baseline row, the scroll panel in a row allowed
     * to grow in height, then the help label.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, TextAreaAndHelp textFieldAndHelp)
    {
        addToMainVertical(layout,vs1,textFieldAndHelp.getLabel());
        addToMainVerticalMax(layout,vs1,textFieldAndHelp.getScrollPanel());
        addToMainVertical(vs1,textFieldAndHelp.getHelpLabel());
    }

    /**
     * Resolves to the label and combo overload with a related gap, then adds the help label.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, ComboAndHelp comboAndHelp)
    {
        addToMainVertical(layout,vs1,comboAndHelp.getLabel(),comboAndHelp.getCombo());
        addToMainVertical(vs1,comboAndHelp.getHelpLabel());
    }

    /**
     * Uses the related variant so the spinner row sits close to its help label.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, SpinnerAndHelp spinnerAndHelp)
    {
        addToMainVerticalRelated(layout,vs1,spinnerAndHelp.getLabel(),spinnerAndHelp.getSpinner());
        addToMainVertical(vs1,spinnerAndHelp.getHelpLabel());
    }

    /**
     * A centre-aligned group is used here instead of a baseline group; with one component in it
     * the choice only affects its own vertical placement.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JCheckBox cb, boolean isRelated)
    {
        ParallelGroup parallelGroup = layout.createParallelGroup(Alignment.CENTER);
        {
            parallelGroup.addComponent(cb, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        if(isRelated)
        {
            vs1.addPreferredGap(ComponentPlacement.RELATED);
        }
        else
        {
            vs1.addPreferredGap(ComponentPlacement.UNRELATED);
        }
    }

    /**
     * Same centre-aligned single-component row as the checkbox overload, for a text field.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, JTextField textField, boolean isRelated)
    {
        ParallelGroup parallelGroup = layout.createParallelGroup(Alignment.CENTER);
        {
            parallelGroup.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        if(isRelated)
        {
            vs1.addPreferredGap(ComponentPlacement.RELATED);
        }
        else
        {
            vs1.addPreferredGap(ComponentPlacement.UNRELATED);
        }
    }


    /**
     * Label and combo of a ComboLabel on one baseline row, followed by an unrelated gap.
     */
    public static void addToMainVertical(GroupLayout layout, SequentialGroup vs1, ComboLabel cl)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup.
            addComponent(cl.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(cl.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.UNRELATED);
    }

    /**
     * The checkbox goes straight into the sequential group without a wrapping row group; the
     * layout parameter is not used.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, JCheckBox cb)
    {
        vs1.addComponent(cb, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    /**
     * Related-gap twin of the ComboLabel overload.
     */
    public static void addToMainVerticalRelated(GroupLayout layout, SequentialGroup vs1, ComboLabel cl)
    {
        Group parallelGroup = layout.createBaselineGroup(true, true);
        {
        parallelGroup.
            addComponent(cl.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(cl.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        vs1.addGroup(parallelGroup);
        vs1.addPreferredGap(ComponentPlacement.RELATED);
    }

    public void updateHelpLabels()
    {

    }

    /**
     * Reads the preference at call time, so changing it later has no effect until swapHelp,
     * showHelp or hideHelp is called again; it always returns true.
     */
    protected boolean swapHelp()
    {
        if(GeneralPreferences.getInstance().isShowHelp())
        {
            showHelp();
        }
        else
        {
            hideHelp();
        }
        return true;
    }

    /**
     * One column of help labels, each fixed at its preferred size.
     */
    protected ParallelGroup addHorizontalHelp(GroupLayout layout, HelpLabel... labels)
    {
        ParallelGroup hp = layout.createParallelGroup();
        for(HelpLabel next: labels)
        {
            hp.addComponent(next.getHelpLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        return hp;
    }

    /**
     * Same help column as addHorizontalHelp behind a fixed 30-pixel indent.
     */
    public SequentialGroup addIndentedHorizontalHelp(GroupLayout layout,HelpLabel... labels)
    {
        SequentialGroup hsIndent = layout.createSequentialGroup();
        hsIndent.addGap(30);
        Group hp = layout.createParallelGroup();
        for(HelpLabel next: labels)
        {
            hp.addComponent(next.getHelpLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        hsIndent.addGroup(hp);
        return hsIndent;
    }

    /**
     * Column holding only the checkboxes; their help labels must be placed separately, for example
     * with addHorizontalHelp.
     */
    protected ParallelGroup addHorizontalCheckbox(GroupLayout layout, CheckboxAndHelp... checkboxAndHelps)
    {
        ParallelGroup hp = layout.createParallelGroup();
        for(CheckboxAndHelp next: checkboxAndHelps)
        {
            hp.addComponent(next.getCheckbox(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }
        return hp;
    }

    /**
     * Each list becomes one column and every column is followed by a related gap, trailing gap
     * included; for example, lists [a, b] and [c] give column(a, b), gap, column(c), gap.
     * Components keep default sizes, so they may stretch to the column width.
     */
    protected SequentialGroup addHorizontalListOfLists(GroupLayout layout, List<JComponent> ... lists)
    {
        SequentialGroup hs = layout.createSequentialGroup();
        for(int i=0;i<lists.length;i++)
        {
            Group hpGroup = layout.createParallelGroup();
            for(JComponent next:lists[i])
            {
                hpGroup.addComponent(next);
            }
            hs.addGroup(hpGroup);
            hs.addPreferredGap(ComponentPlacement.RELATED);
        }
        return hs;
    }

    /**
     * Labels go into one shared column and their fields into a second, so every field starts at
     * the same x.
     */
    protected SequentialGroup addHorizontalFieldAndLabel(GroupLayout layout,  LabelAndField ...comboAndHelps)
    {
        Group hpLabels = layout.createParallelGroup();
        Group hpCombos = layout.createParallelGroup();
        SequentialGroup hs = layout.createSequentialGroup();
        for(LabelAndField next: comboAndHelps)
        {
            // The first matching instanceof branch wins, so this order decides the layout for an
            // entry that matches more than one type; an entry that matches none is skipped, label
            // included.
            if(next instanceof TextFieldAndTwoButtonsAndHelp)
            {
                // The text field and its two buttons are chained into one row, which sits in the
                // field column as a single cell.
                SequentialGroup hsTextFieldAndButton = layout.createSequentialGroup();
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                //Add button and textfield
                hsTextFieldAndButton.addComponent(((TextFieldAndTwoButtonsAndHelp)next).getTextField(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hsTextFieldAndButton.addPreferredGap(ComponentPlacement.RELATED);
                hsTextFieldAndButton.addComponent(((TextFieldAndTwoButtonsAndHelp)next).getButton1(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hsTextFieldAndButton.addPreferredGap(ComponentPlacement.RELATED);
                hsTextFieldAndButton.addComponent(((TextFieldAndTwoButtonsAndHelp)next).getButton2(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addGroup(hsTextFieldAndButton);
            }
            else if(next instanceof TextFieldAndButtonAndHelp)
            {
                // Same chained row as the two-button case, with a single button.
                SequentialGroup hsTextFieldAndButton = layout.createSequentialGroup();
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                //Add button and textfield
                hsTextFieldAndButton.addComponent(((TextFieldAndButtonAndHelp)next).getTextField(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hsTextFieldAndButton.addPreferredGap(ComponentPlacement.RELATED);
                hsTextFieldAndButton.addComponent(((TextFieldAndButtonAndHelp)next).getButton(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addGroup(hsTextFieldAndButton);
            }
            else if(next instanceof ComboAndHelp)
            {
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addComponent(((ComboAndHelp) next).getCombo(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            }
            else if(next instanceof LabelAndTextField)
            {
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addComponent(((LabelAndTextField) next).getTextField(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            }
            else if(next instanceof SpinnerAndHelp)
            {
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addComponent(((SpinnerAndHelp) next).getSpinner(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            }
            else if(next instanceof TextFieldAndHelp)
            {
                hpLabels.addComponent(next.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
                hpCombos.addComponent(((TextFieldAndHelp) next).getTextField(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            }
        }

        // Columns are joined only after the loop so that every entry has been added to both before
        // the row is fixed.
        hs.addGroup(hpLabels).addPreferredGap(ComponentPlacement.RELATED).addGroup(hpCombos);

        return hs;
    }

    /**
     * The label is optional: when it is null, both it and its gap are left out and the row starts
     * with the text field.
     */
    protected SequentialGroup addHorizontalEntryAndButton(GroupLayout layout, TextFieldAndHelp textField, JButton button)
    {
        SequentialGroup hs = layout.createSequentialGroup();
        if(textField.getLabel() != null)
        {
            hs.addComponent(textField.getLabel(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            hs.addPreferredGap(ComponentPlacement.RELATED);
        }
        hs.addComponent(textField.getTextField(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addComponent(button,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        return hs;
    }

    /**
     * Three shared columns, so labels, fields and buttons each line up across rows; the text field
     * uses default sizes and can stretch to its column while labels and buttons stay fixed.
     */
    protected SequentialGroup addHorizontalEntryAndButton(GroupLayout layout, TextFieldAndButtonAndHelp ...entries)
    {
        Group hpLabels = layout.createParallelGroup();
        Group hpText = layout.createParallelGroup();
        Group hpButtons = layout.createParallelGroup();

        for(TextFieldAndButtonAndHelp next:entries)
        {
            hpLabels.addComponent(next.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hpText.addComponent (next.getTextField());
            hpButtons.addComponent (next.getButton(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }

        SequentialGroup hs = layout.createSequentialGroup();
        hs.addGroup(hpLabels);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addGroup(hpText);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addGroup(hpButtons);
        return hs;
    }

    /**
     * Same column scheme as the one-button overload, with a fourth column so both button sets line
     * up.
     */
    protected SequentialGroup addHorizontalEntryAndButton(GroupLayout layout, TextFieldAndTwoButtonsAndHelp ...entries)
    {
        Group hpLabels = layout.createParallelGroup();
        Group hpText = layout.createParallelGroup();
        Group hpButtons1 = layout.createParallelGroup();
        Group hpButtons2 = layout.createParallelGroup();

        for(TextFieldAndTwoButtonsAndHelp next:entries)
        {
            hpLabels.addComponent(next.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hpText.addComponent (next.getTextField());
            hpButtons1.addComponent (next.getButton1(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
            hpButtons2.addComponent (next.getButton2(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE);
        }

        SequentialGroup hs = layout.createSequentialGroup();
        hs.addGroup(hpLabels);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addGroup(hpText);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addGroup(hpButtons1);
        hs.addPreferredGap(ComponentPlacement.RELATED);
        hs.addGroup(hpButtons2);
        return hs;
    }

    /**
     * Two columns, one for each selector's label and one for its button, each fixed at its
     * preferred size.
     */
    protected SequentialGroup addHorizontalMultiFieldSelect(GroupLayout layout, MultiFieldSelect ...multiFields)
    {
        Group hpLabels = layout.createParallelGroup();
        Group hpButtons = layout.createParallelGroup();

        SequentialGroup hs = layout.createSequentialGroup();

        for(MultiFieldSelect next:multiFields)
        {
            hpLabels.addComponent(next.getFieldsLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hpButtons.addComponent (next.getFieldsButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }
        hs.addGroup(hpLabels).addPreferredGap(ComponentPlacement.RELATED).addGroup(hpButtons);

        return hs;
    }

    /**
     * Null entries are skipped, since a HashSet accepts null through addElementToHelp; the method
     * always returns true.
     */
    public boolean showHelp()
    {
        for(HelpLabel next:elementsWithHelp)
        {
            if(next != null)
            {
                next.getHelpLabel().setVisible(true);
            }
        }
        return true;
    }
    /**
     * Mirror of showHelp, hiding every registered help label; the method always returns true.
     */
    public boolean hideHelp()
    {
        for(HelpLabel next:elementsWithHelp)
        {
            if(next != null)
            {
                next.getHelpLabel().setVisible(false);
            }
        }
        return true;
    }

    /**
     * On a lite or reverted license, preview is stored as true whatever the checkbox shows.
     */
    protected void savePreview()
    {
        UserPreferences up = UserPreferences.getInstance();
        if(!LicenseType.isLite() && !LicenseType.isLicenseReverted())
        {
            // Otherwise the checkbox state is stored, so isPreviewOnlyCheckbox must have been
            // created by checkPreviewRestrictions beforehand.
            up.setPreview(isPreviewOnlyCheckbox.getCheckbox().isSelected());
        }
        else
        {
            up.setPreview(true);
        }
    }
}
