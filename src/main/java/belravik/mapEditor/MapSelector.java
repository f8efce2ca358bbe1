package belravik.mapEditor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/* ----------------------------------
MapSelector

Creates the GUI window that the user interacts with to select a map to edit.

---------------------------------- */



public class MapSelector extends JFrame 
{
	private EditorWindow editor;
	
	
	public MapSelector(String windowTitle, EditorWindow editor)
	{
		// When no editor exists yet, this selector is the first window, so closing it ends the
		// program; otherwise closing only hides it.
		super(windowTitle);
		this.editor = editor;
		if(editor == null)
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		EditorWindow.setIcon(this);

		JPanel panel = new JPanel();
		
		// Drop-down selection of which map to edit
		JComboBox<String> mapSelect = new JComboBox<String>(MapEditor.MAPS);
		// A remembered map that is not in MAPS leaves the default selection, since this combo box
		// is not editable.
		mapSelect.setSelectedItem(MapEditor.readLastMap());
		panel.add(mapSelect);
		
		// Confirm the selection
		JButton button = new JButton("OK");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Nothing is selected only when MAPS is empty.
				if(mapSelect.getSelectedItem() == null)
					return;

				mapSelected((String) mapSelect.getSelectedItem());
				setVisible(false);
			}
		});		
		panel.add(button);		
		
		// Create a new map to edit instead
		button = new JButton("New");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// mapSelected("") turns on making a new map.
				mapSelected("");
				setVisible(false);
			}
		});		
		panel.add(button);		

				
		setContentPane(panel);
		// pack() must come before centering, because centerWindow reads the window size and an
		// unpacked frame is 0 by 0.
		pack();

		centerWindow(this);
		setVisible(true);	
	}
	
	
	/*
	mapSelected
	
	Start the loading process.
	Read in the map's XML file if one exists, EditorWindow is then initialized with the loaded map.
	If an XML file's for the map isn't found, a default template is added.
	*/
	private void mapSelected(String map)
	{
		// Remember which map we were last working on
		MapEditor.writeLastMap(map);

		// Kickoff creating the EditorWindow
		if(editor == null)
		{
			// The editor is built only on the first selection; later selections reuse and clear
			// the same window.
			editor = new EditorWindow(getTitle(), map);
			centerWindow(editor);
		}
		
		// Clear out the info - reset the map
		editor.clearMap(map);

		if(MapEditor.isMap(map))
		{
			MapReader.XMLRead(editor, map);
		}
		else
		{
			// Default template if nothing to load
			editor.newContinent("North America", 4, true);
		}
		
		// Runs after either the XML load or the default template, so the editor always starts from
		// a filled map.
		editor.initMap(map);			
	}
	
	// Sets the passed in JFrame to the middle of the screen
	private static void centerWindow(JFrame window)
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = window.getSize().width;
		int h = window.getSize().height;
		// A window larger than the screen gets a negative offset. Example: a 1920 wide screen and
		// a 400 wide window give x = 760.
		int x = ( dim.width-w)/2;
		int y = (dim.height-h)/2;		
		window.setLocation(x, y);
	}
}
