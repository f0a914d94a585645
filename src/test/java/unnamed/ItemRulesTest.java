package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the falling-item layer, BulletLayer, in stage 1 of pack 1.
 */
public class ItemRulesTest {
	private static PlayScreen world;

	@Before
	public void fresh() {
		world = Phone.play();
	}

	private static int score() {
		return Phone.number(world, "score");
	}

	/** A missed item falls straight down, ever faster, and leaves only below the field, scoring nothing. */
	@Test
	public void missedItemLeavesAtTheBottom() {
		BulletLayer items = world.items;
		items.spawn(110 << 16, 90 << 16, 0, 6);
		MovingSprite item = items.sprites[0];
		int lastY = item.posY, lastStep = 0;
		for (int i = 0; i < 60 && items.spriteCount > 0; i++) {
			Phone.frames(world, 1);
			if (items.spriteCount > 0) {
				assertEquals(110 << 16, item.posX);
				assertTrue(item.posY - lastY > lastStep);
				lastStep = item.posY - lastY;
				lastY = item.posY;
			}
		}
		assertEquals(0, items.spriteCount);
		assertTrue(lastY > 128 << 16);
		assertEquals(0, score());
	}

	private static void assertDrop(boolean expected) {
		int count = world.items.spriteCount;
		world.items.spawn(20 << 16, 20 << 16, 1, 0);
		assertEquals(expected ? count + 1 : count, world.items.spriteCount);
	}

	/** No drops while spawning is off: when set, while the bat is lost (until the next life) and after a stage is complete (until the next stage). */
	@Test
	public void noDropsWhileSpawningIsOff() {
		world.items.setSpawning(false);
		assertDrop(false);
		world.items.setSpawning(true);
		world.setMode(2);
		world.bat.scheduleRespawn();
		Phone.frames(world, 1);
		assertFalse(world.bat.active);
		assertDrop(false);
		for (int i = 0; i < 60 && !world.bat.active; i++)
			Phone.frames(world, 1);
		assertTrue(world.bat.active);
		assertDrop(true);
		world.setMode(3);
		assertDrop(false);
		for (int i = 0; i < 100 && world.mode == 3; i++)
			Phone.frames(world, 1);
		assertEquals(1, world.mode);
		assertDrop(true);
	}

	/** GUARDIAN EYE: an eye on a free cell beside a block (left of cell 6,7 in layout A) bounces off it, not into it. */
	@Test
	public void eyeBouncesOffTheBlockBesideIt() {
		world.eyes.spawnSpark(6, 7);
		MovingSprite eye = world.eyes.sprites[0];
		eye.velX = -32768;
		eye.velY = 0;
		Phone.frames(world, 10);
		assertTrue(eye.velX > 0);
		assertTrue(eye.posX > 52 << 16);
	}

	/** Every command has an icon: the power-up list entry with that command's name; hieroglyphs 1-3 follow. */
	@Test
	public void commandIconsMatchPowerUpNames() {
		String[] names = { "SPEED DOWN", "SPEED UP", "CANNONS", "STICKY BAT", "EXPAND BAT", "SHRINK BAT", "PHARAOH'S CURSE", "GUARDIAN EYE", "MULTI BALL", "WATER", "FIREBALLS" };
		assertEquals(names.length, BulletLayer.COMMAND_ICONS.length);
		for (int c = 0; c < names.length; c++)
			assertEquals(names[c], MenuText.POWERUP_NAMES[BulletLayer.iconOf(0, c)]);
		for (int k = 0; k < 3; k++)
			assertEquals("HIEROGLYPH " + (k + 1), MenuText.POWERUP_NAMES[BulletLayer.iconOf(1, k)]);
	}

	/** Removing an item keeps the others in order and pools it for reuse; a full layer refuses a spawn. */
	@Test
	public void removalKeepsOrderAndFullLayerRefuses() {
		BulletLayer items = world.items;
		for (int i = 0; i < 3; i++)
			items.spawn((20 + 20 * i) << 16, 20 << 16, 0, i);
		MovingSprite a = items.sprites[0], b = items.sprites[1], c = items.sprites[2];
		items.removeSprite(b);
		assertEquals(2, items.spriteCount);
		assertSame(a, items.sprites[0]);
		assertSame(c, items.sprites[1]);
		assertNull(items.sprites[2]);
		items.spawn(80 << 16, 20 << 16, 0, 7);
		assertSame(b, items.sprites[2]);
		assertEquals(7, ((CommandSprite) b).commandId);
		for (int i = 0; i < 20; i++)
			items.spawn(20 << 16, 40 << 16, 0, 0);
		assertEquals(items.sprites.length, items.spriteCount);
	}
}
