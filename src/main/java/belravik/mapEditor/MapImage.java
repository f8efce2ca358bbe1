/*
 * An image that keeps its EditorWindow; subclasses define how it redraws and report a link count.
 */
package belravik.mapEditor;

import java.awt.image.BufferedImage;

public abstract class MapImage extends BufferedImage{


	protected final EditorWindow mEditorWindow;

	public MapImage(int width, int height, int imageType, final EditorWindow editorWindow){
		super(width, height, imageType);

		mEditorWindow = editorWindow;
	}

	public abstract void update();

	public abstract int getLinkCount();
}
