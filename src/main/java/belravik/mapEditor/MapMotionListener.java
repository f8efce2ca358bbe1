/*
 * Passes each mouse drag on the map to the EditorWindow as the pointer's location within the
 * event's component.
 */
package belravik.mapEditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MapMotionListener implements MouseMotionListener{


	private EditorWindow ew;

	public MapMotionListener(EditorWindow ew){
		this.ew = ew;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		ew.mouseDragged(e.getPoint());
	}

	/**
	 * Moves with no button held are ignored.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {	}
}
