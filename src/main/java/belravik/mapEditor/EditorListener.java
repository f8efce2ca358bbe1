/*
 * Turns a button or menu action into one EditorWindow call chosen by the mode fixed at
 * construction. The mode constants select the branch in actionPerformed; the edit and add branches
 * first ask for text through a dialog and parse it before passing it on.
 */
package belravik.mapEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class EditorListener implements ActionListener{


	public static final int ADD_TERRITORY = 0;
	public static final int DELETE_TERRITORY = 1;
	public static final int EDIT_TERRITORY = 2;
	public static final int SELECT_TERRITORY = 3;
	public static final int SAVE = 4;
	public static final int ADD_CONTINENT = 5;
	public static final int DELETE_CONTINENT = 6;
	public static final int EDIT_CONTINENT = 7;
	public static final int SELECT_CONTINENT = 8;
	public static final int DELETE_AREA = 9;
	public static final int ADD_AREA = 10;
	public static final int INFO = 11;
	public static final int OPEN = 12;
	public static final int KEYS = 13;
	public static final int SCALE_UP = 14;
	public static final int SCALE_DOWN = 15;
	public static final int SPACE = 16;

	private EditorWindow ew;
	private int mode;

	/**
	 * Each listener instance serves one action, while several instances share the same
	 * EditorWindow.
	 */
	public EditorListener(EditorWindow ew, int mode){
		this.ew = ew;
		this.mode = mode;
	}

	public void actionPerformed(ActionEvent e) {

		if(mode == ADD_AREA)
			ew.newArea();
		else if(mode == DELETE_TERRITORY)
			ew.remCurrentTerritory();

		else if(mode == EDIT_TERRITORY){
			Territory t = ew.getSelectedTerritory();
			// Offers the current id as the default; Cancel returns null and aborts. Non-numeric
			// input makes Integer.parseInt throw NumberFormatException.
			String input = (String)JOptionPane.showInputDialog(null, "id", "Edit Territory", JOptionPane.QUESTION_MESSAGE, null, null, t.getId());

			if(input == null)
				return;

			ew.editTerritory(Integer.parseInt(input));
		}

		else if(mode == SELECT_TERRITORY)
			ew.selectTerritory();

		else if(mode == ADD_CONTINENT){

			// The default ",1" splits into an empty name and bonus 1.
			String input = (String)JOptionPane.showInputDialog(null, "name,bonus", "Add Continent", JOptionPane.QUESTION_MESSAGE, null, null, ",1");

			if(input == null)
				return;

			// Text before the first comma is the name and the next piece the bonus, so "North,3"
			// gives name "North" and bonus 3; any further pieces are ignored.
			String vals[] = input.split(",");
			ew.newContinent(vals[0], Integer.parseInt(vals[1]), true);
		}

		else if(mode == EDIT_CONTINENT){
			Continent c = ew.getSelectedContinent();
			// Pre-fills the dialog with the continent's current values in the same name,bonus
			// form.
			String input = (String)JOptionPane.showInputDialog(null, "name,bonus", "Edit Continent", JOptionPane.QUESTION_MESSAGE, null, null,
					c.getName() + "," + c.getBonus());

			if(input == null)
				return;

			String vals[] = input.split(",");
			ew.editContinent(vals[0], Integer.parseInt(vals[1]));
		}

		else if(mode == DELETE_CONTINENT)
			ew.remContinent();

		else if(mode == SELECT_CONTINENT)
			ew.selectContinent();

		else if(mode == DELETE_AREA)
			ew.deleteArea();

		else if(mode == OPEN)
			ew.openButton();

		else if(mode == SAVE)
			ew.XMLButton();

		else if(mode == INFO)
			ew.showInfo();

		else if(mode == KEYS)
			ew.showKeys();

		else if(mode == SCALE_UP)
			ew.scaleSelected(true);

		else if(mode == SCALE_DOWN)
			ew.scaleSelected(false);

		else if(mode == SPACE)
			ew.autoSpace();
	}

}
