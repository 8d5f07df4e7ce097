import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//
// Scene
//
// The stage play: the map, the player, the targets and what flies
// between them
//
public final class Scene
{
	// Missile kinds: the player's net and smoke bomb, the targets' shots
	static final int NET = 0;
	static final int SMOKE_BOMB = 1;
	static final int SHOT = 2;
	// Size, speed and frames of flight of each kind
	private static final int[] missileWidth = {16, 8, 4};
	private static final int[] missileHeight = {8, 8, 4};
	private static final int[] missileSpeed = {8, 8, 6};
	private static final int[] missileFrames = {6, 12, 30};
	
	static final int TARGET_WIDTH = 16;
	static final int TARGET_HEIGHT = 24;
	// Frames between a target's shots
	private static final int FIRE_DELAY = 20;
	
	// 4 player, 5 target, 6 hard target, 7 net, 8 smoke bomb, 9 shot
	private static Sprite[] sprites;
	
	private GameScreen screen;
	
	// Targets as {x, y of the feet, 1 if hard else 0, frames to the next shot}
	Vector targets = new Vector();
	// Missiles as {kind, x, y, speed, frames left}
	Vector missiles = new Vector();
	int smokeBombs;
	// Frames played, ten a second
	int ticks;
	
	public Scene(GameScreen screen)
	{
		this.screen = screen;
		sprites = new Sprite[10];
		for (int n = 4; n < sprites.length; n++)
		{
			sprites[n] = Resources.getSprite(n);
		}
	}
	
	// Drops the player and the scene's sprites
	public static void release()
	{
		Globals.player = null;
		sprites = null;
	}
	
	//
	// load
	//
	// Builds stage Globals.currentStage from its map file, one character
	// a cell: # ground, P the player's start, T a target, H a hard target
	//
	public void load()
	{
		TileLayer map = Renderer.map;
		map.init();
		try
		{
			InputStream in = getClass().getResourceAsStream("/stage" + (Globals.currentStage + 1) + ".txt");
			int row = 0, col = 0;
			for (int c; (c = in.read()) != -1; col++)
			{
				// Things stand on the bottom of their cell
				int x = (col * map.tileWidth) + (map.tileWidth / 4);
				int y = (row + 1) * map.tileHeight;
				if (c == '\n')
				{
					row++;
					col = -1;
				}
				else if (c == '#')
				{
					map.cells[row][col] = 1;
				}
				else if (c == 'P')
				{
					Globals.player = new Player(x, y);
				}
				else if ((c == 'T') || (c == 'H'))
				{
					targets.addElement(new int[] {x, y, (c == 'H') ? 1 : 0, FIRE_DELAY});
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		smokeBombs = 3;
		ticks = 0;
	}
	
	//
	// update
	//
	// Turns the key pressed into the player's action
	//
	public void update()
	{
		Player player = Globals.player;
		boolean[] keys = screen.keyStates;
		
		// The net throw plays out first
		if (player.action == Player.NET)
		{
			return;
		}
		if (keys[GameScreen.KEY_ACTION_LEFT])
		{
			player.walk(-1);
		}
		else if (keys[GameScreen.KEY_ACTION_RIGHT])
		{
			player.walk(1);
		}
		else if (keys[GameScreen.KEY_ACTION_UP])
		{
			player.jump(0);
		}
		else if (keys[GameScreen.KEY_3])
		{
			player.jump(player.facing);
		}
		else if (keys[GameScreen.KEY_ACTION_DOWN])
		{
			player.crouch();
		}
		else if (keys[GameScreen.KEY_FIRE])
		{
			// A crouching player stays down while throwing
			player.action = Player.NET;
			player.dx = 0;
			throwMissile(NET, player);
		}
		else if (keys[GameScreen.KEY_1] && (smokeBombs > 0))
		{
			smokeBombs--;
			throwMissile(SMOKE_BOMB, player);
		}
	}
	
	private void throwMissile(int kind, Player player)
	{
		int x = (player.facing > 0) ? (player.x + Player.WIDTH) : (player.x - missileWidth[kind]);
		missiles.addElement(new int[] {kind, x, player.y - player.height() + 8, player.facing * missileSpeed[kind], missileFrames[kind]});
	}
	
	//
	// draw
	//
	// Moves the world one frame on, then draws it
	//
	public void draw(Graphics g)
	{
		Player player = Globals.player;
		Viewport view = Globals.viewport;
		
		ticks++;
		player.move(Renderer.map);
		if (player.hurtTicks > 0)
		{
			player.hurtTicks--;
		}
		moveMissiles(player);
		
		for (int n = 0; n < targets.size(); n++)
		{
			int[] target = (int[]) targets.elementAt(n);
			if (touchesPlayer(target[0], target[1] - TARGET_HEIGHT, TARGET_WIDTH, TARGET_HEIGHT))
			{
				hurtPlayer();
			}
			// A target shoots at a player on its own level and close by
			if ((--target[3] <= 0) && (Math.abs(player.y - target[1]) < 32) && (Math.abs(player.x - target[0]) < 80))
			{
				int direction = (player.x < target[0]) ? -1 : 1;
				missiles.addElement(new int[] {SHOT, target[0] + 6, target[1] - 20, direction * missileSpeed[SHOT], missileFrames[SHOT]});
				target[3] = FIRE_DELAY;
			}
		}
		
		if (targets.isEmpty())
		{
			completeStage();
		}
		else if (player.health <= 0)
		{
			// run() turns this into the main menu a second later
			Audio.play(Audio.MENU_MUSIC, -1);
			screen.state = GameScreen.RESET_STATE;
		}
		
		view.follow(player.x, player.y - player.height(), Player.WIDTH, player.height());
		Renderer.map.draw(g, view);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		for (int n = 0; n < targets.size(); n++)
		{
			int[] target = (int[]) targets.elementAt(n);
			sprites[5 + target[2]].drawFrame(g, target[0] - view.x, target[1] - TARGET_HEIGHT - view.y, 0);
		}
		for (int n = 0; n < missiles.size(); n++)
		{
			int[] missile = (int[]) missiles.elementAt(n);
			sprites[7 + missile[0]].drawFrame(g, missile[1] - view.x, missile[2] - view.y, 0);
		}
		sprites[4].drawFrame(g, player.x - view.x, player.y - 32 - view.y, player.crouching ? 1 : 0);
		
		int seconds = seconds();
		g.setColor(0xffffff);
		g.setFont(GameScreen.smallFont);
		g.drawString("TIME " + (seconds / 60) + ((seconds % 60 < 10) ? ":0" : ":") + (seconds % 60)
			+ "  BOMBS " + smokeBombs + "  HEALTH " + player.health, 2, 2, Graphics.TOP | Graphics.LEFT);
	}
	
	//
	// moveMissiles
	//
	// Missiles fly until their time is up or they hit a wall. The net
	// catches ordinary targets, a smoke bomb any target, and shots hurt
	// the player.
	//
	private void moveMissiles(Player player)
	{
		for (int n = missiles.size() - 1; n >= 0; n--)
		{
			int[] missile = (int[]) missiles.elementAt(n);
			int kind = missile[0];
			missile[1] += missile[3];
			boolean gone = (--missile[4] <= 0) || Renderer.map.blocks(missile[1], missile[2], missileWidth[kind], missileHeight[kind]);
			
			if (kind == SHOT)
			{
				if (touchesPlayer(missile[1], missile[2], missileWidth[kind], missileHeight[kind]))
				{
					hurtPlayer();
					gone = true;
				}
			}
			else
			{
				for (int t = 0; t < targets.size(); t++)
				{
					int[] target = (int[]) targets.elementAt(t);
					if (((kind == SMOKE_BOMB) || (target[2] == 0))
						&& overlaps(missile[1], missile[2], missileWidth[kind], missileHeight[kind],
						            target[0], target[1] - TARGET_HEIGHT, TARGET_WIDTH, TARGET_HEIGHT))
					{
						targets.removeElementAt(t);
						gone = true;
						break;
					}
				}
			}
			
			if (gone)
			{
				missiles.removeElementAt(n);
				if (kind == NET)
				{
					player.action = Player.STAND;
				}
			}
		}
	}
	
	private static boolean touchesPlayer(int x, int y, int width, int height)
	{
		Player player = Globals.player;
		return overlaps(x, y, width, height, player.x, player.y - player.height(), Player.WIDTH, player.height());
	}
	
	private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return (x1 < x2 + w2) && (x2 < x1 + w1) && (y1 < y2 + h2) && (y2 < y1 + h1);
	}
	
	// In cheat mode the player takes no harm
	private void hurtPlayer()
	{
		Player player = Globals.player;
		if ((player.hurtTicks == 0) && (Globals.cheatMode == 0))
		{
			player.health--;
			player.hurtTicks = 10;
		}
	}
	
	// The stage's time in whole seconds, a second begun counting as one
	int seconds()
	{
		return (ticks + 9) / 10;
	}
	
	//
	// completeStage
	//
	// Stores the time if it is the stage's best, saves at once and moves
	// on to the next briefing, or to the ending after the last stage
	//
	private void completeStage()
	{
		int stage = Globals.currentStage;
		if ((Globals.bestTimes[stage] == 0) || (seconds() < Globals.bestTimes[stage]))
		{
			Globals.bestTimes[stage] = seconds();
		}
		Globals.lastCompletedStage = Math.max(Globals.lastCompletedStage, stage);
		screen.prefs.setTimes(Globals.bestTimes);
		try
		{
			screen.prefs.save();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Audio.play(Audio.MENU_MUSIC, -1);
		if (stage == 7)
		{
			Globals.gameCompleted = true;
			screen.state = GameScreen.SHOW_STORY_TEXT;
		}
		else
		{
			Globals.currentStage = stage + 1;
			screen.state = GameScreen.SHOW_MISSION_BRIEFING;
		}
	}
}
