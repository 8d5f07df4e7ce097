/*
 * The MIDlet is started once in a windowless emulator with its record store in memory, and the
 * running GameScreen is picked up through Globals.screen. Tests drive that screen by calling
 * keyPressed and keyReleased as the emulator would, then poll its public state fields until the
 * expected value appears or a deadline fails the test. Most tests first return to the main menu by
 * setting the splash state. storeTimes writes progress through the screen's Preferences and
 * reloads it so Globals match the store. State carries from test to test: the options test leaves
 * sound on with the options cursor on SAVE, and j99 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//
// The MIDlet runs once in the emulator without a window, as a phone runs
// it, and each test drives its screen by the key codes the emulator
// sends. The tests run in name order: the first sees the start, the last
// ends the MIDlet.
//
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest
{
	/**
	 * Digit keys are sent as their character codes instead, so '5' goes in as 53.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * Entries in top-down order; openMenu presses DOWN this many times from the top, so MENU_HELP
	 * means four downs.
	 */
	static final int MENU_PLAY = 0, MENU_REPLAY = 1, MENU_OPTIONS = 2, MENU_CHEAT = 3, MENU_HELP = 4, MENU_ABOUT = 5;
	static GameScreen screen;
	
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		// Keeps a second emulator from starting if the screen is already set.
		if (screen == null)
		{
			// The jad supplies the MIDlet's properties, and the credits test expects the version
			// "v1.0.0" from them.
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "src/main/game.jad", "MainMidlet"});
			// The MIDlet starts on the emulator's own thread, so the test only waits until
			// Globals.screen is no longer null.
			waitFor("the screen", () -> Globals.screen != null);
			screen = Globals.screen;
		}
	}
	
	//
	// Helpers
	//
	
	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		// The condition is checked before each 10 ms sleep, so one that already holds returns at
		// once; fail throws, which ends the loop after six seconds.
		long end = System.currentTimeMillis() + 6000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
	
	// A key pressed and released, then the game thread's cycle that takes it and a paint
	static void press(int key) throws Exception
	{
		screen.keyPressed(key);
		screen.keyReleased(key);
		// keyStates stays flagged until the game thread takes the key. This waits up to 300 ms for
		// every flag to clear and then goes on without failing.
		long end = System.currentTimeMillis() + 300;
		while (keyFlagged() && (System.currentTimeMillis() < end))
		{
			Thread.sleep(10);
		}
		// The extra 120 ms leaves time for the cycle that acts on the key and for a paint.
		Thread.sleep(120);
	}
	
	static boolean keyFlagged()
	{
		// Any flagged key counts, not just the one pressed, so a key left over from an earlier
		// step also delays press.
		for (int n = 0; n < screen.keyStates.length; n++)
		{
			if (screen.keyStates[n])
			{
				return true;
			}
		}
		return false;
	}
	
	static void expectState(int state) throws Exception
	{
		// The message is built once, before waiting, so on a timeout it shows the state at the
		// start of the wait.
		waitFor("state " + state + " (is " + screen.state + ")", () -> screen.state == state);
	}
	
	// The way a finished screen leaves: SHOW_SPLASH releases any scene and opens the main menu
	static void toMainMenu() throws Exception
	{
		// Without this, a key still flagged from the last test could act on the fresh menu.
		screen.clearKeyStates();
		screen.state = GameScreen.SHOW_SPLASH;
		expectState(GameScreen.SHOW_MAIN_MENU);
		Thread.sleep(120);
	}
	
	// The main menu stops at its top, so enough ups find its first entry
	static void openMenu(int entry) throws Exception
	{
		toMainMenu();
		// Six ups reach the top from any of the six entries, which need at most five, and the menu
		// stops at its top.
		for (int n = 0; n < 6; n++)
		{
			press(UP);
		}
		for (int n = 0; n < entry; n++)
		{
			press(DOWN);
		}
		press(FIRE);
	}
	
	// Progress as a finished stage stores it
	static void storeTimes(int... times) throws Exception
	{
		// Stages not given stay 0, meaning no best time, so storeTimes() with no arguments clears
		// all progress. More than eight times makes arraycopy throw.
		int[] all = new int[8];
		System.arraycopy(times, 0, all, 0, times.length);
		screen.prefs.setTimes(all);
		screen.prefs.save();
		// load sets lastCompletedStage to the highest stage with a time, so storeTimes(30, 40)
		// gives 1.
		screen.prefs.load();
	}
	
	// What the screen shows now
	static int pixel(int x, int y)
	{
		// Paints into an off-screen image of the screen's size, so the pixel is what paint draws
		// now whatever the display shows; the mask drops the alpha byte.
		Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		screen.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
	
	// The briefing's Ok: loading, then the stage
	static Scene startStage(int stage) throws Exception
	{
		toMainMenu();
		Globals.currentStage = stage;
		// Skips the briefing: LOADING with currentStage set is where the briefing's Ok would lead.
		screen.state = GameScreen.LOADING;
		expectState(GameScreen.SHOW_GAME);
		waitFor("the scene", () -> screen.scene != null);
		return screen.scene;
	}
	
	// One target of the given kind in front of the player, and a hard one far off, in place of
	// the stage's own (a new list, so no frame sees none left)
	static int[] placeTarget(Scene scene, int distance, int hard)
	{
		Player player = Globals.player;
		// The countdown of 1000 frames keeps the target from shooting until a test lowers it.
		int[] target = {player.x + distance, player.y, hard, 1000};
		Vector targets = new Vector();
		// The far target is hard, so only a smoke bomb can catch it, and Scene only lets a target
		// shoot within 80 px across and 32 px up or down of the player.
		targets.addElement(new int[] {480, 160, 1, 1000});
		targets.addElement(target);
		// Drops any net or shot from earlier play so it cannot hit the new targets.
		scene.missiles = new Vector();
		scene.targets = targets;
		return target;
	}
	
	static void hold(int key, long millis) throws Exception
	{
		// The key stays flagged for the whole hold. At ten frames a second and 4 px a frame, 500
		// ms walks about 20 px, above the 8 px j12a asks for.
		screen.keyPressed(key);
		Thread.sleep(millis);
		screen.keyReleased(key);
	}
	
	//
	// J1: start
	//
	@Test
	public void j01_splashThenLoadingThenMainMenuWithMusic() throws Exception
	{
		assertTrue(screen.splashActive);
		// A white pixel at the corner stands for the splash logo, black for the loading image
		// after the first FIRE.
		assertEquals("logo on white", 0xffffff, pixel(0, 0));
		press(FIRE);
		assertTrue(screen.splashActive);
		assertEquals("loading image on black", 0x000000, pixel(0, 0));
		press(FIRE);
		waitFor("the menu", () -> !screen.splashActive);
		assertEquals(GameScreen.SHOW_MAIN_MENU, screen.state);
		assertEquals("backdrop", 0x1f3a5f, pixel(0, 0));
		assertSame(Resources.sounds[Audio.MENU_MUSIC], Audio.current);
	}
	
	//
	// J2, J3: main menu and the quit prompt
	//
	@Test
	public void j02_mainMenuStopsAtItsEndsAndOpensEntries() throws Exception
	{
		openMenu(MENU_PLAY);
		expectState(GameScreen.SHOW_STAGE_CHOICE);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_MAIN_MENU);
		
		// Nine downs go past the last of the six entries; the test expects the menu to stop at the
		// bottom, and either soft key to open the quit prompt.
		for (int n = 0; n < 9; n++)
		{
			press(DOWN);
		}
		press(LEFT_SOFT);
		expectState(GameScreen.ASK_QUIT);
	}
	
	@Test
	public void j03_quitPromptNoReturnsToTheMenu() throws Exception
	{
		toMainMenu();
		press(RIGHT_SOFT);
		expectState(GameScreen.ASK_QUIT);
		// FIRE takes the prompt's first answer, which the test name calls No.
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
	}
	
	//
	// J4, J5: help and about
	//
	@Test
	public void j04_helpScrollsWithArrows() throws Exception
	{
		openMenu(MENU_HELP);
		expectState(GameScreen.SHOW_HELP);
		int right = GameScreen.screenWidth - 4, bottom = GameScreen.screenHeight - 20 + 4;
		assertFalse("no up arrow at the top", isArrow(pixel(right, 4)));
		assertTrue("down arrow", isArrow(pixel(right, bottom)));
		
		press(DOWN);
		assertTrue("up arrow once scrolled", isArrow(pixel(right, 4)));
		// helpText.length downs are enough to reach the end, since scrolling stops at the last
		// line.
		for (int n = 0; n < GameScreen.helpText.length; n++)
		{
			press(DOWN);
		}
		assertFalse("no down arrow at the end", isArrow(pixel(right, bottom)));
		
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
	}
	
	static boolean isArrow(int rgb)
	{
		// Yellow: red above 0xf0, green above 0xc0, blue below 0x20. pixel has already masked the
		// value to 24 bits, so shifting by 16 leaves red alone.
		return (rgb >> 16) > 0xf0 && ((rgb >> 8) & 0xff) > 0xc0 && (rgb & 0xff) < 0x20;
	}
	
	@Test
	public void j05_aboutShowsTheVersionAndLeavesByBackOnly() throws Exception
	{
		assertEquals("v1.0.0", GameScreen.credits[2]);
		openMenu(MENU_ABOUT);
		expectState(GameScreen.SHOW_CREDITS);
		press(LEFT_SOFT);
		assertEquals("the left soft key does nothing here", GameScreen.SHOW_CREDITS, screen.state);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_MAIN_MENU);
	}
	
	//
	// J6: options
	//
	@Test
	public void j06a_soundTogglesAtOnceSaveStoresBackRestores() throws Exception
	{
		openMenu(MENU_OPTIONS);
		expectState(GameScreen.SHOW_OPTIONS);
		// The trailing space keeps "ON " as long as "OFF". Option 0 is on and 1 is off, as
		// Preferences.isSoundEnabled reads it.
		assertEquals("SOUND: ON ", screen.optionItems[0]);
		press(FIRE);
		assertFalse(Audio.soundEnabled);
		assertNull("music stopped", Audio.current);
		assertEquals("SOUND: OFF", screen.optionItems[0]);
		
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		// A second Preferences on the same "pref" store, opened without create, shows that SAVE
		// reached the record store and not only the screen's copy.
		Preferences stored = new Preferences("pref", false);
		stored.load();
		assertEquals(1, stored.getInt("sound", 0));
		
		// On again, then Back: the stored OFF comes back
		openMenu(MENU_OPTIONS);
		// The cursor is still on SAVE from before, so UP moves it to SOUND.
		press(UP);
		press(FIRE);
		assertTrue(Audio.soundEnabled);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertFalse(Audio.soundEnabled);
		assertEquals(1, screen.soundOption);
		
		// On and saved, as the other tests expect
		openMenu(MENU_OPTIONS);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertTrue(Audio.soundEnabled);
		assertSame(Resources.sounds[Audio.MENU_MUSIC], Audio.current);
	}
	
	@Test
	public void j06b_failedSaveShowsTheMemoryErrorAndOkLeaves() throws Exception
	{
		Preferences kept = screen.prefs;
		screen.prefs = new Preferences("pref", true) {
			public void save() throws Exception
			{
				throw new javax.microedition.rms.RecordStoreFullException();
			}
		};
		try
		{
			// The cursor is on SAVE from the test before
			openMenu(MENU_OPTIONS);
			press(FIRE);
			expectState(GameScreen.SHOW_DATA_SAVE_FAILURE);
			assertFalse(Audio.soundEnabled);
			press(FIRE);
			expectState(GameScreen.SHOW_MAIN_MENU);
		}
		finally
		{
			screen.prefs = kept;
			Audio.soundEnabled = true;
			screen.soundOption = 0;
		}
	}
	
	//
	// J7: cheat code
	//
	static void enterCheat(String code, boolean ok) throws Exception
	{
		openMenu(MENU_CHEAT);
		waitFor("the form", () -> MainMidlet.instance.display.getCurrent() instanceof Form);
		Form form = (Form) MainMidlet.instance.display.getCurrent();
		((TextField) form.get(1)).setString(code);
		// Command 0 confirms and command 4 cancels, as ok chooses.
		screen.commandAction(screen.commands[ok ? 0 : 4], form);
		waitFor("the canvas", () -> MainMidlet.instance.display.getCurrent() == screen);
	}
	
	@Test
	public void j07a_rightCodeEnablesCheatMode() throws Exception
	{
		Globals.cheatMode = 0;
		enterCheat("456789", true);
		expectState(GameScreen.SHOW_CHEAT_RESULT);
		// The right code sets cheatMode to 2; Scene only checks whether it is non-zero.
		assertEquals(2, Globals.cheatMode);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		Globals.cheatMode = 0;
	}
	
	@Test
	public void j07b_wrongOrEmptyCodeIsIncorrectAndBackLeaves() throws Exception
	{
		Globals.cheatMode = 0;
		enterCheat("123456", true);
		expectState(GameScreen.SHOW_CHEAT_RESULT);
		enterCheat("", true);
		expectState(GameScreen.SHOW_CHEAT_RESULT);
		assertEquals(0, Globals.cheatMode);
		
		enterCheat("456789", false);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertEquals(0, Globals.cheatMode);
	}
	
	//
	// J8 to J11: play and replay
	//
	@Test
	public void j08_newGameIntroBriefingLoadingStage() throws Exception
	{
		// With no progress, PLAY offers the new-game list; j09 stores times first and gets the
		// continue list.
		storeTimes();
		openMenu(MENU_PLAY);
		expectState(GameScreen.SHOW_STAGE_CHOICE);
		assertSame(screen.newGameItems, screen.currentItems);
		press(FIRE);
		expectState(GameScreen.SHOW_STORY_TEXT);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_STAGE_CHOICE);
		press(FIRE);
		expectState(GameScreen.SHOW_STORY_TEXT);
		press(FIRE);
		expectState(GameScreen.SHOW_MISSION_BRIEFING);
		assertEquals(0, Globals.currentStage);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_STORY_TEXT);
		press(FIRE);
		press(FIRE);
		expectState(GameScreen.SHOW_GAME);
		waitFor("the scene", () -> (screen.scene != null) && (Globals.player != null));
		assertSame(Resources.sounds[Audio.MUSIC], Audio.current);
	}
	
	@Test
	public void j09_newGameOverProgressWipesTheRecords() throws Exception
	{
		storeTimes(30, 40);
		openMenu(MENU_PLAY);
		expectState(GameScreen.SHOW_STAGE_CHOICE);
		assertSame(screen.continueItems, screen.currentItems);
		// UP moves from continue to the new-game entry, which asks before wiping progress.
		press(UP);
		press(FIRE);
		expectState(GameScreen.SHOW_OBJECTIVE_TEXT);
		press(RIGHT_SOFT);
		expectState(GameScreen.SHOW_STAGE_CHOICE);
		// Backing out of the prompt leaves progress alone; only confirming it drops
		// lastCompletedStage to -1.
		assertEquals(1, Globals.lastCompletedStage);
		press(FIRE);
		expectState(GameScreen.SHOW_OBJECTIVE_TEXT);
		press(FIRE);
		expectState(GameScreen.SHOW_STORY_TEXT);
		assertEquals(-1, Globals.lastCompletedStage);
		
		// Reloading from the store shows the wipe was saved, not only set in Globals.
		screen.prefs.load();
		assertEquals("wiped in the store", 0, Globals.bestTimes[0]);
		assertEquals(-1, Globals.lastCompletedStage);
	}
	
	@Test
	public void j10_continueOpensTheStageAfterTheLastCompleted() throws Exception
	{
		// Stages 0 to 2 have times, so the last completed is 2 and continue opens stage 3.
		storeTimes(30, 40, 50);
		openMenu(MENU_PLAY);
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.SHOW_MISSION_BRIEFING);
		assertEquals(3, Globals.currentStage);
		press(FIRE);
		expectState(GameScreen.SHOW_GAME);
		waitFor("the scene", () -> screen.scene != null);
		
		// With all eight done, the last stage is the one
		storeTimes(1, 1, 1, 1, 1, 1, 1, 1);
		openMenu(MENU_PLAY);
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.SHOW_MISSION_BRIEFING);
		assertEquals(7, Globals.currentStage);
	}
	
	@Test
	public void j11_replayListsTimesAndLoadsTheChosenStage() throws Exception
	{
		storeTimes();
		openMenu(MENU_REPLAY);
		expectState(GameScreen.SHOW_STAGES);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		
		storeTimes(60, 125, 75);
		openMenu(MENU_REPLAY);
		expectState(GameScreen.SHOW_STAGES);
		assertEquals("1:00", screen.stageTimes[0]);
		// Seconds show as m:ss, so 125 becomes 2:05 and 60 becomes 1:00.
		assertEquals("2:05", screen.stageTimes[1]);
		assertEquals("1:15", screen.stageTimes[2]);
		// Four downs from stage 0 stop at stage 2, the last one completed.
		for (int n = 0; n < 4; n++)
		{
			press(DOWN);
		}
		press(FIRE);
		expectState(GameScreen.SHOW_GAME);
		assertEquals("stops at the last completed", 2, Globals.currentStage);
	}
	
	//
	// J12: play a stage
	//
	@Test
	public void j12a_keysMoveJumpAndCrouchTheScrollingPlayer() throws Exception
	{
		Scene scene = startStage(0);
		// 400 px keeps the target out of reach during the movement checks.
		placeTarget(scene, 400, 1);
		Player player = Globals.player;
		int startX = player.x, ground = player.y;
		
		hold(RIGHT, 500);
		assertTrue("walked right", player.x > startX + 8);
		Thread.sleep(150);
		assertEquals("stops on release", 0, player.dx);
		
		int x = player.x;
		hold('4', 300);
		assertTrue("4 walks left", player.x < x);
		
		screen.keyPressed('2');
		// A jump starts with dy -18. Gravity adds 2 before each move, so the first frame rises 16
		// px, already past ground - 16, and the whole rise is 16 + 14 + ... + 2 = 72 px.
		waitFor("a jump", () -> player.y < ground - 16);
		screen.keyReleased('2');
		assertTrue(player.inAir);
		x = player.x;
		// walk in the air sets dx but leaves the action, so the player steers until landing.
		screen.keyPressed(RIGHT);
		waitFor("the landing", () -> !player.inAir);
		screen.keyReleased(RIGHT);
		assertEquals(ground, player.y);
		assertTrue("steered in the air", player.x > x);
		
		x = player.x;
		// A forward jump keeps dx at 4 from take-off to landing, about eighteen frames, so it
		// covers roughly 70 px against the 16 asked.
		hold('3', 100);
		waitFor("a forward jump's landing", () -> !player.inAir);
		assertTrue("jumped forward", player.x > x + 16);
		
		screen.keyPressed('8');
		waitFor("a crouch", () -> player.crouching);
		screen.keyReleased('8');
		waitFor("standing", () -> !player.crouching);
		
		// The view follows the player across the world
		player.x = 400;
		waitFor("the scroll", () -> Globals.viewport.x > 200);
		assertTrue("the timer runs", scene.seconds() > 0);
	}
	
	@Test
	public void j12b_netCatchesOrdinaryTargetsSmokeBombHardOnes() throws Exception
	{
		Scene scene = startStage(0);
		int[] target = placeTarget(scene, 32, 0);
		press('5');
		waitFor("the catch", () -> !scene.targets.contains(target));
		
		int[] hard = placeTarget(scene, 32, 1);
		// The net flies 6 frames at 8 px a frame. It starts at the player's right edge and
		// overlaps the target 32 px away on its first frame, but a hard target is left standing.
		press(FIRE);
		waitFor("the net's end", () -> scene.missiles.isEmpty());
		assertTrue("the net misses a hard target", scene.targets.contains(hard));
		
		press('1');
		waitFor("the smoke bomb's catch", () -> !scene.targets.contains(hard));
		// Three bombs at the start of a stage, one thrown.
		assertEquals(2, scene.smokeBombs);
	}
	
	@Test
	public void j12c_shotsHitStandingNotCrouchingNorInCheatMode() throws Exception
	{
		Scene scene = startStage(0);
		Player player = Globals.player;
		int[] target = placeTarget(scene, 64, 0);
		// A countdown of 1 fires on the next frame. The target is 64 px away, inside Scene's 80 px
		// range.
		target[3] = 1;
		waitFor("a hit", () -> player.health == 4);
		target[3] = 1000;
		
		screen.keyPressed('8');
		waitFor("the crouch", () -> player.crouching);
		target[3] = 1;
		// A shot spans 20 to 16 px above the feet, and a crouching player only reaches 16 px up.
		// The strict overlap test makes 16 < 16 false, so the shots pass over.
		Thread.sleep(1500);
		target[3] = 1000;
		waitFor("the shots' end", () -> scene.missiles.isEmpty());
		screen.keyReleased('8');
		assertEquals("shots pass over a crouching player", 4, player.health);
		
		Globals.cheatMode = 2;
		try
		{
			target[3] = 1;
			// Standing on the target adds the touch to the shots, and cheat mode must block both.
			player.x = target[0];
			Thread.sleep(1000);
			assertEquals("no harm in cheat mode", 4, player.health);
		}
		finally
		{
			Globals.cheatMode = 0;
		}
		// With cheat mode off, the touch hurts once hurtTicks, which Scene sets to 10 frames after
		// each hit, has run out.
		waitFor("a touch hurts", () -> player.health < 4);
	}
	
	//
	// J13: stage complete
	//
	
	// The stage, after the given frames, with one ordinary target left, caught by the net
	static void catchTheLastTarget(int stage, int ticks) throws Exception
	{
		Scene scene = startStage(stage);
		placeTarget(scene, 32, 0);
		// Removing the far hard target leaves only the near one, so the net's catch empties the
		// list and completes the stage.
		scene.targets.removeElementAt(0);
		// 100 ticks are (100 + 9) / 10 = 10 seconds. The frames played before the catch bring it
		// toward the 15 the test allows, well under the stored 500.
		scene.ticks = ticks;
		press(FIRE);
	}
	
	@Test
	public void j13a_completeStoresTheBestTimeAndOpensTheNextBriefing() throws Exception
	{
		storeTimes(500, 5);
		catchTheLastTarget(0, 100);
		expectState(GameScreen.SHOW_MISSION_BRIEFING);
		assertEquals(1, Globals.currentStage);
		int best = Globals.bestTimes[0];
		assertTrue("the faster time taken", (best >= 10) && (best < 15));
		// The completed stage 0 is lower than the stored 1, so the max keeps 1.
		assertEquals("the highest stage stays the last completed", 1, Globals.lastCompletedStage);
		
		catchTheLastTarget(1, 100);
		expectState(GameScreen.SHOW_MISSION_BRIEFING);
		// About 10 seconds is slower than the stored 5, so stage 1's best is kept.
		assertEquals("slower time left alone", 5, Globals.bestTimes[1]);
		
		screen.prefs.load();
		assertEquals("saved at once", best, Globals.bestTimes[0]);
		assertEquals(1, Globals.lastCompletedStage);
	}
	
	@Test
	public void j13b_lastStageOpensTheEnding() throws Exception
	{
		storeTimes(9, 9, 9, 9, 9, 9, 9);
		catchTheLastTarget(7, 0);
		expectState(GameScreen.SHOW_STORY_TEXT);
		assertTrue(Globals.gameCompleted);
		assertEquals(7, Globals.lastCompletedStage);
		// Gives the screen a cycle to pick the ending text before the check.
		Thread.sleep(150);
		assertSame(Globals.endingText, screen.storyText);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertFalse(Globals.gameCompleted);
	}
	
	//
	// J14: game over
	//
	@Test
	public void j14_lostHealthResetsToTheMainMenu() throws Exception
	{
		Scene scene = startStage(0);
		// Distance 0 places the target on the player, so its touch takes the last point of health.
		placeTarget(scene, 0, 0);
		Globals.player.health = 1;
		expectState(GameScreen.RESET_STATE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertNull(screen.scene);
		assertNull(Globals.player);
	}
	
	//
	// J15: pause
	//
	@Test
	public void j15_pauseResumesOrQuits() throws Exception
	{
		Scene scene = startStage(0);
		placeTarget(scene, 400, 1);
		press(LEFT_SOFT);
		expectState(GameScreen.PAUSE_GAME);
		press(FIRE);
		expectState(GameScreen.SHOW_GAME);
		assertSame("the same play goes on", scene, screen.scene);
		
		// Called directly, as the platform would call it when the MIDlet is hidden.
		screen.hideNotify();
		assertEquals("hiding the MIDlet pauses", GameScreen.PAUSE_GAME, screen.state);
		press(DOWN);
		press(FIRE);
		// The pause menu's second entry asks before returning to the menu; its first answer goes
		// back to the pause and its second to the main menu.
		expectState(GameScreen.ASK_RETURN);
		press(FIRE);
		expectState(GameScreen.PAUSE_GAME);
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.ASK_RETURN);
		press(DOWN);
		press(FIRE);
		expectState(GameScreen.SHOW_MAIN_MENU);
		assertNull(screen.scene);
		assertSame(Resources.sounds[Audio.MENU_MUSIC], Audio.current);
	}
	
	//
	// J16: the records survive a restart
	//
	@Test
	public void j16_recordsAreLoadedAtTheNextStart() throws Exception
	{
		storeTimes(70, 80);
		screen.prefs.setSound(1);
		screen.prefs.save();
		// Clearing Globals means only the new screen's load can bring the records back.
		Globals.bestTimes = new int[8];
		Globals.lastCompletedStage = -1;
		
		GameScreen restarted = new GameScreen();
		// Points Globals.screen at the running screen again, whatever the new one set.
		Globals.screen = screen;
		assertEquals(70, Globals.bestTimes[0]);
		assertEquals(80, Globals.bestTimes[1]);
		assertEquals(1, Globals.lastCompletedStage);
		assertEquals(1, restarted.prefs.getInt("sound", 0));
		assertFalse(restarted.prefs.isSoundEnabled());
	}
	
	//
	// J3: YES ends the MIDlet, so it comes last
	//
	@Test
	public void j99_quitPromptYesEndsTheMidlet() throws Exception
	{
		toMainMenu();
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		// The test takes the removal of the MIDlet's context from the bridge as the MIDlet's end.
		waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(MainMidlet.instance) == null);
	}
}
