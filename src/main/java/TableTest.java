import java.awt.Color;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows a single three-column table with colored backgrounds and a grid.
 */
public class TableTest
{

	/**
	 * This runs on the event dispatch thread, where main schedules it.
	 */
	private static void createAndShowGUI()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ex)
		{
			// If the system look and feel cannot be set, the program ends with status 1 instead of
			// falling back.
			System.exit(1);
		}

		//Create and set up the window.
		JFrame frame = new JFrame("PinkTable");

		//vector containing column info
		Vector cols = new Vector();
		cols.add("col1");
		cols.add("col2");
		cols.add("col3");

		// vector to hold one row value
		Vector data = new Vector();
		data.add("field1");
		data.add("field2");
		data.add("field3");

		// vector to hold all rows and their values
		Vector row = new Vector();
		// The same data Vector is added three times, so the three rows are a single shared object.
		row.add(data);
		row.add(data);
		row.add(data);

		JTable table = new JTable(row, cols);

		table.setCellSelectionEnabled(true);
		table.setShowGrid(true);
		table.setGridColor(Color.BLACK);
		JPanel panel = new JPanel();
		panel.setBackground(Color.ORANGE);
		table.setBackground(Color.PINK);
		JScrollPane jp = new JScrollPane(table);
		jp.setBackground(Color.GREEN);
		panel.add(jp);
		frame.setContentPane(panel);

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args)
	{
		//Schedule a job for the event dispatch thread:
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				createAndShowGUI();
			}
		});
	}
}
