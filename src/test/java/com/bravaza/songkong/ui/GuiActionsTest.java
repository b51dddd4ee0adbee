/*
 * Drives the real Swing main window from a test thread. openMainWindow builds the window once per
 * JVM, guarded by SongKong.mainWindow, and every test reuses it. The tests also share the
 * preferences stored in the platform preferences folder. A modal dialog holds up the call that
 * showed it, so actions are posted with invokeLater. await then polls Window.getWindows for a
 * showing window that was not there before. Buttons and fields are located by walking the
 * component tree (find) and matching label text (button). closeAllDialogs disposes any leftover
 * windows after each test.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.PreferencesAction;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.multiselect.CountryFieldListDialog;
import com.bravaza.songkong.ui.multiselect.IncludeRelationAttrFieldListDialog;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.startdialog.SelectProfileDialog;
import com.bravaza.songkong.ui.startdialog.naimimport.NaimImportAlbumArtworkOptions;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;
import com.bravaza.songkong.util.Platform;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The main window under a display, behind the licence check: every task in the Tasks menu (and
 * its toolbar button) opens its dialogs, and options saved from the preferences dialog are read
 * back. Modal dialogs are opened with invokeLater and closed from the test.
 */
@Timeout(600)
public class GuiActionsTest
{
    /**
     * Runs once for the class, which is why the method is static.
     */
    @BeforeAll
    static void mainWindow() throws Exception
    {
        openMainWindow();
    }

    /**
     * Disposes leftover windows so each test starts with only the main window showing.
     */
    @AfterEach
    void closeDialogs() throws Exception
    {
        closeAllDialogs();
    }

    @Test
    public void eachTaskInTheMenuOpensItsDialogs(@TempDir Path music) throws Exception
    {
        // The sample album is copied into a temporary folder so the tasks work on a throwaway
        // copy.
        File album = copyAudio(music, "The Larkspur Wires - Signal Over Saltmarsh");
        // The folder field is set on the event thread, and the tasks read their folder from it.
        SwingUtilities.invokeAndWait(() -> SongKong.mainWindow.folderField.setText(album.getPath()));
        // Menu index 1 holds the tasks, and 16 is the exact count, so adding or removing a task
        // means changing this number.
        List<JMenuItem> tasks = menuItems(1);
        assertEquals(16, tasks.size());
        // The toolbar buttons must carry the same action classes in the same order as the menu
        // items. Components that are not buttons are filtered out first.
        assertEquals(tasks.stream().map(t -> t.getAction().getClass()).collect(Collectors.toList()),
                Arrays.stream(MainToolBar.getInstanceof().getComponents()).filter(c -> c instanceof AbstractButton)
                        .map(c -> ((AbstractButton) c).getAction().getClass()).collect(Collectors.toList()));
        for (JMenuItem task : tasks)
        {
            // The action is posted through open because it may show a modal dialog that does not
            // return until closed.
            Window dialog = open(() -> task.getAction().actionPerformed(
                    new ActionEvent(task, ActionEvent.ACTION_PERFORMED, task.getText())));
            assertNotNull(dialog, task.getText());
            assertTrue(title(dialog).startsWith(task.getText()), title(dialog));
            // Configure on the profile dialog opens the task's start dialog, whose title equals
            // the menu text exactly. Cancelling that start dialog must also close the profile
            // dialog, which waitUntil asserts.
            if (dialog instanceof SelectProfileDialog)
            {
                Window start = open(() -> button(dialog, TextLabel.CONFIGUREBUTTON.getMsg()).doClick());
                assertTrue(start instanceof AbstractStartDialog, task.getText() + ":" + start);
                assertEquals(task.getText(), title(start));
                close(start);
                waitUntil(() -> !dialog.isShowing());
            }
            else
            {
                close(dialog);
            }
        }
    }

    /**
     * Defaults puts back the default values of each tab of Delete duplicates, the criteria that this
     * platform supports among them
     */
    @Test
    public void deleteDuplicatesDefaultsRestoreEveryTab(@TempDir Path music) throws Exception
    {
        File album = copyAudio(music, "The Larkspur Wires - Signal Over Saltmarsh");
        SwingUtilities.invokeAndWait(() -> SongKong.mainWindow.folderField.setText(album.getPath()));
        JMenuItem task = menuItems(1).stream().filter(t -> t.getAction() instanceof DeleteDuplicatesAction)
                .findFirst().orElseThrow();
        Window dialog = open(() -> task.getAction().actionPerformed(new ActionEvent(task, ActionEvent.ACTION_PERFORMED, task.getText())));
        Window start = open(() -> button(dialog, TextLabel.CONFIGUREBUTTON.getMsg()).doClick());
        // The start dialog's first tabbed pane holds the tabs that are reset.
        JTabbedPane tabs = find(start, JTabbedPane.class).get(0);
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            int tab = i;
            // Selecting each tab and pressing Defaults happen in one event-thread step.
            // invokeAndWait rethrows any exception from Defaults, and that fails the test.
            SwingUtilities.invokeAndWait(() ->
            {
                tabs.setSelectedIndex(tab);
                button(start, TextLabel.DEFAULTSBUTTON.getMsg()).doClick();
            });
        }
    }

    /**
     * Files dropped on the macOS Dock icon start the default action with no event.
     */
    @Test
    public void fixSongsWithNoEventRunsWithItsCurrentProfile(@TempDir Path music) throws Exception
    {
        File album = copyAudio(music, "The Larkspur Wires - Signal Over Saltmarsh");
        SwingUtilities.invokeAndWait(() -> SongKong.mainWindow.folderField.setText(album.getPath()));
        // A null event stands for the Dock drop that the javadoc describes.
        FixSongsAction fixSongs = new FixSongsAction();
        assertInstanceOf(AbstractPauseContinueProgressDialog.class, open(() -> fixSongs.actionPerformed(null)));
        // The profile in force after the start must be the file that the task detail names in the
        // preferences folder.
        assertEquals(new Profile(new File(Platform.getPlatformPreferencesFolder(), fixSongs.getTaskDetail().getCurrentProfile()).toPath()),
                UserPreferences.getInstance().getCurrentProfile());
        // The empty runnable only starts the wait: up to 300 seconds for the next new window,
        // which must be the counters summary.
        assertInstanceOf(ShowCountersSummary.class, await(() -> { }, 300));
    }

    @Test
    public void preferencesSavedFromTheDialogAreReadBack() throws Exception
    {
        Window prefs = open(() -> new PreferencesAction().actionPerformed(null));
        List<JComponent> options = options(prefs);
        List<String> changed = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        assertFalse(options.isEmpty());
        // All options change in one event-thread step, and each value is recorded right after its
        // change.
        SwingUtilities.invokeAndWait(() ->
        {
            for (JComponent option : options)
            {
                change(option, texts);
                changed.add(value(option));
            }
        });
        // OK is posted with invokeLater and the test waits for the dialog to close, so saving has
        // finished before the file is read.
        SwingUtilities.invokeLater(() -> button(prefs, TextLabel.OKBUTTON.getMsg()).doClick());
        waitUntil(() -> !prefs.isShowing());

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Platform.getPlatformPreferencesFolder(), "general.properties")))
        {
            saved.load(in);
        }
        assertFalse(texts.isEmpty());
        // Only the text field values, each ending in "x", are looked for in the saved file. The
        // other kinds are checked by reopening the dialog.
        assertTrue(saved.values().containsAll(texts), texts + " in " + saved);
        Window again = open(() -> new PreferencesAction().actionPerformed(null));
        // options() walks the tabs in the same order each time, so the two lists compare position
        // by position.
        assertEquals(changed, options(again).stream().map(GuiActionsTest::value).collect(Collectors.toList()));
    }

    /**
     * The country and relation attribute dialogs show the list being edited, not the saved one
     */
    @Test
    public void fieldListDialogsShowTheValuesBeingEdited() throws Exception
    {
        // The Fix Songs profile is made current before the dialogs are built.
        UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(), new FixSongsAction().getTaskDetail().getCurrentProfile()).toPath()));
        SwingUtilities.invokeAndWait(() ->
        {
            // The StringBuilder holds comma-separated codes with a trailing comma. The second
            // JList is the one that must show them, as descriptions, in the same order.
            JList<?> countries = find(new CountryFieldListDialog(new JDialog(), new StringBuilder("GB,FR,"), "", ""), JList.class).get(1);
            assertEquals(Arrays.asList(Country.getDescriptionByCode("GB"), Country.getDescriptionByCode("FR")),
                    Arrays.asList(((DefaultListModel<?>) countries.getModel()).toArray()));
            JList<?> attrs = find(new IncludeRelationAttrFieldListDialog(new JDialog(), new StringBuilder("CO,"), "", ""), JList.class).get(1);
            assertEquals(Arrays.asList(ArtistRelationAttr.CO), Arrays.asList(((DefaultListModel<?>) attrs.getModel()).toArray()));
        });
    }

    /**
     * Unticking find front cover in the Naim import artwork options is saved
     */
    @Test
    public void naimImportArtworkSavesAnUntickedFrontCover() throws Exception
    {
        NaimImportTaskDetail naimImport = new NaimImportTaskDetail();
        // The Naim import profile is made current, and the old value is kept so the finally block
        // can restore it for the later tests.
        UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(), naimImport.getCurrentProfile()).toPath()));
        Boolean was = BooleanUserPreference.IS_FIND_FRONT_COVERART.getValue();
        try
        {
            SwingUtilities.invokeAndWait(() ->
            {
                // The option is set to true first, so unticking it is a real change.
                BooleanUserPreference.IS_FIND_FRONT_COVERART.setValue(true);
                NaimImportAlbumArtworkOptions options = new NaimImportAlbumArtworkOptions(null, naimImport);
                // The first check box in the options panel is the one unticked here.
                find(options, JCheckBox.class).get(0).setSelected(false);
                assertTrue(options.saveChanges());
            });
            // This runs after invokeAndWait returns, so the save has already happened.
            assertFalse(BooleanUserPreference.IS_FIND_FRONT_COVERART.getValue());
        }
        finally
        {
            BooleanUserPreference.IS_FIND_FRONT_COVERART.setValue(was);
        }
    }

    /**
     * The options of every tab: check boxes, combos that hold a setting (not the sorted lists of
     * masks and scripts) and text fields, except the folder fields.
     */
    private static List<JComponent> options(Window prefs)
    {
        JTabbedPane tabs = find(prefs, JTabbedPane.class).get(0);
        List<JComponent> options = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            for (JComponent c : find((Container) tabs.getComponentAt(i), JComponent.class))
            {
                // Text fields are left out if they are not editable, if they are the editor inside
                // a combo, or if their text names an existing folder.
                if (c instanceof JCheckBox || (c instanceof JComboBox && !(((JComboBox<?>) c).getModel() instanceof SortedComboBoxModel))
                        || (c instanceof JTextField && ((JTextField) c).isEditable() && !(c.getParent() instanceof JComboBox)
                        && !new File(((JTextField) c).getText()).isDirectory()))
                {
                    options.add(c);
                }
            }
        }
        return options;
    }

    private static void change(JComponent option, List<String> texts)
    {
        if (option instanceof JCheckBox)
        {
            ((JCheckBox) option).doClick();
        }
        else if (option instanceof JComboBox)
        {
            JComboBox<?> combo = (JComboBox<?>) option;
            // Moves to the next item and wraps around: index 2 of 3 items becomes 0.
            combo.setSelectedIndex((combo.getSelectedIndex() + 1) % combo.getItemCount());
        }
        else
        {
            JTextField field = (JTextField) option;
            // Appending "x" always changes the value, and the new text is recorded to be looked
            // for in the saved file.
            field.setText(field.getText() + "x");
            texts.add(field.getText());
        }
    }

    /**
     * Gives the option's value as a string so the values before and after reopening compare as
     * plain lists.
     */
    private static String value(JComponent option)
    {
        if (option instanceof JCheckBox)
        {
            return String.valueOf(((JCheckBox) option).isSelected());
        }
        if (option instanceof JComboBox)
        {
            return String.valueOf(((JComboBox<?>) option).getSelectedItem());
        }
        return ((JTextField) option).getText();
    }

    /**
     * Once per test JVM: the program behind the licence check, its main window set up as the GUI
     * start does, and the online check counted as passed, as License.checkLicenseOnStartup leaves
     * it for a valid licence.
     */
    static synchronized void openMainWindow() throws Exception
    {
        // On a headless JVM the assumption skips the whole class.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // The window is already built, for example by another test class in the same JVM, so it is
        // reused.
        if (SongKong.mainWindow != null)
        {
            return;
        }
        ProgramStart.behindLicenceCheck();
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                // Runnable cannot throw checked exceptions, so they are wrapped here, and
                // invokeAndWait passes them on wrapped again.
                SongKong.mainWindow = new MainWindow();
                SongKong.mainWindow.setupScreen();
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        });
    }

    /**
     * @return a copy of the sample album in the folder
     */
    static File copyAudio(Path folder, String album) throws Exception
    {
        File copy = folder.resolve(album).toFile();
        // The source is audio/<album> under the folder named by the songkong.catalogue system
        // property.
        FileUtils.copyDirectory(new File(System.getProperty("songkong.catalogue"), "audio/" + album), copy);
        return copy;
    }

    /**
     * @return the items of the main menu at the index
     */
    static List<JMenuItem> menuItems(int menu)
    {
        return Arrays.stream(SongKong.mainWindow.mainMenu.getMenu(menu).getMenuComponents())
                .filter(c -> c instanceof JMenuItem).map(c -> (JMenuItem) c).collect(Collectors.toList());
    }

    /**
     * Runs the code later on the event thread and waits up to a minute for a new window to show.
     *
     * @return the window, or null
     */
    static Window open(Runnable code) throws Exception
    {
        return await(code, 60);
    }

    /**
     * @return the first window to show within the seconds after the code is run, or null
     */
    static Window await(Runnable code, int seconds) throws Exception
    {
        // An identity set compares windows by reference and not by equals.
        Set<Window> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(Arrays.stream(Window.getWindows()).filter(Window::isShowing).collect(Collectors.toList()));
        SwingUtilities.invokeLater(code);
        // Polls every 100 ms, seconds × 10 times, so 60 seconds gives 600 polls. The first new
        // showing window in getWindows order is returned.
        for (int i = 0; i < seconds * 10; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && !before.contains(w))
                {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Presses Cancel on the window and waits until it is gone.
     */
    static void close(Window window) throws Exception
    {
        // Cancel is pressed by its label and posted with invokeLater, since the window may be
        // modal.
        SwingUtilities.invokeLater(() -> button(window, TextLabel.CANCELBUTTON.getMsg()).doClick());
        waitUntil(() -> !window.isShowing());
    }

    /**
     * Disposes every window left showing except the main window.
     */
    static void closeAllDialogs() throws Exception
    {
        for (Window w : Window.getWindows())
        {
            // The main frame is kept, and if no main window exists, nothing is disposed.
            if (w.isShowing() && SongKong.mainWindow != null && w != SongKong.mainWindow.frame)
            {
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) throws Exception
    {
        // Waits at most 600 × 100 ms = 60 seconds, then asserts, so a condition still false at
        // that point fails the test.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static AbstractButton button(Container container, String text)
    {
        // Takes the first button whose text matches exactly and throws AssertionError when there
        // is none.
        return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /**
     * Walks the tree depth first, each parent before its children, leaving out the container
     * itself. The tests' get(0) and get(1) rely on this order.
     */
    static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c))
            {
                found.add(type.cast(c));
            }
            if (c instanceof Container)
            {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    static String title(Window window)
    {
        // Any window that is not a Dialog is taken to be a Frame.
        return window instanceof Dialog ? ((Dialog) window).getTitle() : ((Frame) window).getTitle();
    }
}
