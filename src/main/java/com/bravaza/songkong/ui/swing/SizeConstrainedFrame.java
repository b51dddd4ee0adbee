package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.text.TextLabel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * This abstract class is used to constrain a JFrame to the screen
 * when it is first displayed.
 * <p/>
 * <p>Various static data values are also provided to provide consistent layout between different frames.
 */
public abstract class SizeConstrainedFrame extends JFrame {
    /**
     * <code>INFINITE_SIZE</code> is a large number intended to represent
     * an unlimited maximum size for frames.
     */
    public static final int INFINITE_SIZE = 5000;
    public static final int STRUT_SIZE = 10;
    public static final int BORDER_SIZE = 10;
    /**
     * The border around the edge of the screen inside which the frame must be sized.
     */
    static private final int DIALOG_BORDER_SIZE = 20;
    /**
     * Shared by all frames; updateLanguage must be called after a language change to refresh them.
     */
    protected static String buttonDefaultsName = TextLabel.DEFAULTSBUTTON.getMsg();
    protected static String buttonOKName = TextLabel.OKBUTTON.getMsg();
    ;
    protected static String buttonCancelName = TextLabel.CANCELBUTTON.getMsg();
    protected static String buttonCloseName = TextLabel.CLOSEBUTTON.getMsg();
    ;
    public static final String IDENT = "$Id: SizeConstrainedDialog.java,v 1.23 2009/11/05 14:53:50 devuser Exp $";

    /**
     * Set the default close operation and a listener to get the window closing event.
     */
    protected void setWindowClosingListener() {
        // Closing only hides the frame rather than disposing it, so the same instance can be shown
        // again.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                setVisible(false);
            }
        });
    }

    /**
     * Construct a frame, which one doesn't know anything about other than being
     * relative to the frame.  Get notified when the close button is hit.
     *
     * @param frame the parent frame of this frame (unused)
     * @param isModal unused
     */
    protected SizeConstrainedFrame(JFrame frame, boolean isModal) {
        setEnabled(true);
        // Like the titled constructor, this one leaves the frame hidden until the subclass
        // shows it; the frame and isModal arguments are ignored.
        setVisible(false);
        setWindowClosingListener();
    }

    /**
     * Construct a frame.  The title is passed in as a parameter.  Get notified when the close
     * button is hit.
     *
     * @param frame the parent frame of this frame (unused)
     * @param title the title of the frame
     * @param isModal unused
     */
    protected SizeConstrainedFrame(JFrame frame, String title, boolean isModal) {
        super(title);
        setEnabled(true);
        setVisible(false);
        setWindowClosingListener();
    }

    /**
     * Update labels for new language.
     */
    public static void updateLanguage() {
        buttonDefaultsName = TextLabel.DEFAULTSBUTTON.getMsg();
        buttonOKName = TextLabel.OKBUTTON.getMsg();
        buttonCancelName = TextLabel.CANCELBUTTON.getMsg();
        buttonCloseName = TextLabel.CLOSEBUTTON.getMsg();
    }

    /**
     * Reset the size of the dialog so that it fits on the screen.
     * The dialog fits within the limits used by the full screen
     * dialogs.
     */
    protected void constrainDisplay() {
        constrainDisplay(0);
    }

    /**
     * Reset the size of the dialog so that it fits on the screen.
     * The dialog fits within the limits used by the full screen
     * dialogs.  A gap is left for the <code>additionalLimit</code> value.
     *
     * @param additionalLimit gap to leave in bottom of screen
     */
    protected void constrainDisplay(int additionalLimit) {
        // Only shrinks, never enlarges, and clamps width and height separately. Example: usable
        // area 1920x1040 with additionalLimit 300 gives a maximum height of 1040 - 20 - 300 = 720,
        // so a 1000 pixel high frame becomes 720 while a 600 pixel high one is left as is.
        Dimension newDim = new Dimension(getSize());
        if (getWidth() > getUsableScreenWidth() - DIALOG_BORDER_SIZE) {
            newDim.width = getUsableScreenWidth() - DIALOG_BORDER_SIZE;
        }
        if (getHeight() > getUsableScreenHeight() - DIALOG_BORDER_SIZE - additionalLimit) {
            newDim.height = getUsableScreenHeight() - DIALOG_BORDER_SIZE - additionalLimit;
        }
        // Called even when neither dimension changed.
        setSize(newDim);
    }

    /**
     * Reset the size of the dialog so that it fits on the screen.
     * The dialog is also centered within the screen.
     */
    protected void centreDisplay() {
        constrainDisplay();
        // Must come after constrainDisplay so centring uses the reduced size. The origin of the
        // usable bounds is not added. Example: 1920 wide and a frame 800 wide gives x = 560.
        setLocation((getUsableScreenWidth() - getWidth()) / 2, (getUsableScreenHeight() - getHeight()) / 2);
    }

    /**
     * Reset the size of the dialog so that it fits on the screen,
     * leaving a gap of 300 pixels at the bottom of the screen.
     */
    protected void positionDisplay() {
        constrainDisplay(300);
    }

    /**
     * Same as constrainDisplay(0): no bottom gap.
     */
    protected void positionDisplay2() {
        constrainDisplay(0);
    }

    /**
     * Subclasses implement this method to add buttons to the UI.
     */
    public abstract void setupButtons();

    /**
     * Centre a dialog on the screen.
     *
     * @param dialog dialog to move
     */
    public static void centreDisplay(Dialog dialog) {
        // Only moves the dialog and never resizes it; a dialog larger than the usable area gets a
        // negative coordinate.
        dialog.setLocation((getUsableScreenWidth() - dialog.getWidth()) / 2, (getUsableScreenHeight() - dialog.getHeight()) / 2);
    }

    /**
     * Get the usable screen width.  This is the width that a frame could be made full screen.
     *
     * @return the width of the screen that is usable for display
     */
    public static int getUsableScreenWidth() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // getMaximumWindowBounds excludes areas such as task bars and menu bars, and covers only
        // the main screen.
        Rectangle bounds = env.getMaximumWindowBounds();
        return (int) bounds.getWidth();

    }

    /**
     * Get the usable screen height.  This is the height that a frame could be made full screen.
     *
     * @return the height of the screen that is usable for display
     */
    public static int getUsableScreenHeight() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = env.getMaximumWindowBounds();
        return (int) bounds.getHeight();
    }
}
