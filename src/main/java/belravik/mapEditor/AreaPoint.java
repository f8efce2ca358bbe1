/*
 * A java.awt.Point that also carries a mountain flag, which makes Area skip the vertex when
 * testing borders.
 */
package belravik.mapEditor;

import java.awt.Point;

@SuppressWarnings("serial")
public class AreaPoint extends Point{


	private boolean mountain;
	
	public AreaPoint(int x, int y, boolean mountain) {
		super(x, y);
		this.mountain = mountain;
	}
	
	public boolean isMountain(){
		return mountain;
	}
	
	public void setMountain(boolean mountain){
		this.mountain = mountain;
	}
}
