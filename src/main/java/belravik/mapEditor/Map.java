/*
 * Holds the map's file name and optional header values; when the header is locked, MapEditor.XML
 * writes the stored troopMap, width and height strings instead of computed ones.
 */
package belravik.mapEditor;

public class Map{


	private String mFile;
	private boolean mHeader_locked;
	private String mHeader_troopMap, mHeader_width, mHeader_height;

	public Map(String file){
		this.mFile = file;

		//defaults
		mHeader_locked = false;
	}

	public String getFile(){
		return mFile;
	}

	public void setFile(String file){
		this.mFile = file;
	}

	public boolean isHeaderLocked(){
		return mHeader_locked;
	}

	public String getHeaderTroopMap(){
		return mHeader_troopMap;
	}

	public String getHeaderWidth(){
		return mHeader_width;
	}

	public String getHeaderHeight(){
		return mHeader_height;
	}

	/**
	 * Sets all four header fields together; they stay null until this is called.
	 */
	public void setHeader(boolean lock, String troopMap, String width, String height){
		mHeader_locked = lock;
		mHeader_troopMap = troopMap;
		mHeader_width = width;
		mHeader_height = height;
	}
}
