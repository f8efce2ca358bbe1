package belravik.mapEditor;

/* ----------------------------------
Continent

A group of territories that gives its bonus to whoever holds all of them

---------------------------------- */



public class Continent
{
	private String name;
	private int bonus;
	

	public Continent( String name, int bonus )
	{
		this.name = name;
		this.bonus = bonus;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public int getBonus()
	{
		return bonus;
	}

	public void setBonus( int bonus )
	{
		this.bonus = bonus;
	}

	// What the continent drop-down shows
	public String toString()
	{
		return name;
	}
}
