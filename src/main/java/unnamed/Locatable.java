package unnamed;

/**
 * Gives a position and a Animation to draw at it.
 */
public abstract interface Locatable {

	public abstract int getX();
	
	public abstract int getY();
	
	public abstract Animation getSprite();
	
}
