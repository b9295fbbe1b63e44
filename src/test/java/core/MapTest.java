package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import unnamed.Hero;
import unnamed.MapLayer;
import unnamed.Renderer;
import unnamed.Animation;
import unnamed.TileSet;

public class MapTest {

	@Test
	public void newGameThenWalk() throws Exception {
		final Hero hero = Game.newGame();
		// /file/other puts the hero's feet at (64, 112).
		assertEquals(64, hero.getX());
		assertEquals(112, hero.getY() + hero.getHeight());

		// Walking right, his walk cycle shows both of its pictures, and the camera follows: the
		// hero stays drawn near the middle of the screen.
		final boolean[] shown = new boolean[2];
		Game.hold(Game.RIGHT, "the hero to walk right, animated", new Game.Condition() {
			public boolean holds() {
				Animation body = hero.getSprite();
				// The sequence holds four values per frame, and the first is the picture, 0 or 1
				// here, so shown records each picture seen.
				shown[body.currentSequence[body.frameIndex << 2]] = true;
				return hero.getX() >= 263 && shown[0] && shown[1];
			}
		});
		Game.waitFor("the hero drawn mid-screen", new Game.Condition() {
			public boolean holds() throws Exception {
				// Row y + 16 falls inside the hero's drawing, and x 100..139 straddles 120, the
				// middle of the default 240-wide screen.
				int y = hero.getY() + 16;
				for (int x = 100; x < 140; x++) {
					if (Game.pixel(x, y) == 0x3CA0E6) return true;
				}
				return false;
			}
		});

		// Between the guard and the shopkeeper, the wall row at y 48..63 stops him on the way up.
		Game.walkUntilStopped(Game.UP);
		int feet = hero.getY() + hero.getHeight();
		// Feet below 112 show he moved up; above 64 shows he stopped short of the wall row.
		assertTrue("stopped at " + feet, feet > 64 && feet < 112);
	}

	@Test
	public void aStoredZeroPlacesTheFirstTileOfTheSet() throws Exception {
		Game.start();
		TileSet set = TileSet.load("1", "/animation/map/");
		// Only tile 0 carries attribute 1, so a stored 0 read as the first tile shows up as 1.
		set.tileFlags = new byte[] {1, 0, 0};
		Hashtable sets = new Hashtable();
		sets.put("layer1", set);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Set 1, one row of two cells: tile 0, then empty; no movement and no things.
		for (int v : new int[] {1, 1, 2, 0, -1}) out.writeShort(v);
		out.writeByte(0);
		for (int v : new int[] {0, 0, 0, 0}) out.writeShort(v);
		MapLayer layer = new MapLayer(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "/animation/map/", sets, false);
		// Cells are 16 pixels wide, so x 16 is the second, empty cell, and it reads 0.
		assertEquals(1, layer.getTileAttribute(0, 0));
		assertEquals(0, layer.getTileAttribute(16, 0));
	}

	@Test
	public void mirroredQuarterTurnsCombineLikeTheirMatrices() {
		// A plain rotation applied after a mirrored one adds the angles mod 360: 90 + 180 = 270,
		// 90 + 90 = 180, and 90 + 270 = 360, which is plain MIRROR.
		assertEquals(Sprite.TRANS_MIRROR_ROT270, Renderer.combineTransform(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT180));
		assertEquals(Sprite.TRANS_MIRROR_ROT180, Renderer.combineTransform(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT90));
		assertEquals(Sprite.TRANS_MIRROR, Renderer.combineTransform(Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_ROT270));
	}
}
