package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Applies four option flags read from the stream. A read failure leaves the remaining flags false.
 */
public final class OptionsAction extends Behavior
{

	private boolean musicOn, soundOn, showHud, restart;

	/**
	 * Load the OptionsAction using the given DataInputStream to fill the data
	 * members.
	 * 
	 * @param dis
	 *          DataInputStream.
	 */
	public OptionsAction(DataInputStream dis)
	{
		try
		{
			this.musicOn = dis.readBoolean();
			this.soundOn = dis.readBoolean();
			this.showHud = dis.readBoolean();
			this.restart = dis.readBoolean();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Perform the actions of this OptionsAction.
	 * 
	 * @param map
	 *          GameMap.
	 * @param event
	 *          GameEvent.
	 */
	public final void perform(GameMap map, GameEvent event)
	{
		final GameScene scene = (GameScene) map;
		core.Engine.musicOn = this.musicOn;
		// The soundOn flag sets GameScreen.showOverlay, not a sound setting.
		core.GameScreen.showOverlay = this.soundOn;
		core.GameScreen.hudVisible = this.showHud;
		if (this.restart)
		{
			// A restart plays the credits, stops the scene updater, then sets the next engine
			// state to 2.
			new core.CreditsScreen(core.Engine.instance, core.Engine.graphics).runCredits();
			System.gc();
			scene.updater.stop();
			core.Engine.scene = 2;
		}
	}
}
