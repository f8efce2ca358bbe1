/*
 * Routes mouse input to EditorWindow: a right click adds a territory with the next id, or an area
 * with Shift held, and a left press and release are passed on with their positions.
 */
package belravik.mapEditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MapClickListener implements MouseListener{


	private EditorWindow ew;

	public MapClickListener(EditorWindow ew){
		this.ew = ew;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON3)
			return;

		// Only the Shift bit of the modifiers is tested; other held keys don't matter.
		if((e.getModifiers()&MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK)
			ew.newArea();
		else
			ew.newTerritory(ew.nextTerritoryID());
	}

	@Override
	public void mouseEntered(MouseEvent e) {	}

	@Override
	public void mouseExited(MouseEvent e) {	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON1)
			return;

		ew.canvasClick();
		ew.pressedAt(e.getPoint());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(e.getButton() != MouseEvent.BUTTON1)
			return;

		ew.releasedAt(e.getPoint(), e.getModifiers());
	}
}
