package unnamed;

/**
 * Gives a position and a Sprite2 to draw at it.
 */
public abstract interface Locatable {

	public abstract int getX();
	
	public abstract int getY();
	
	public abstract Sprite2 getSprite();
	
}
