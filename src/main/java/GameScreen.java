import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.ui.FullCanvas;

public final class GameScreen extends FullCanvas 
	                          implements Runnable, CommandListener {
	                          
	//
	// Lines shown on the About screen
	//
	public static String[] credits = {
		"Croc Hunter",
		"Operation Rescue:",
		"v" + MainMidlet.instance.getAppProperty("MIDlet-Version"),
		"Acme Games",
		"www.acmemobile.example",
		"",
		"Contact Acme",
		"Support at:",
		"support@",
		"acmemobile.example",
		"",
		"Copyright 2005",
		"Sample Media",
		"Holdings Inc.",
		"All rights reserved.",
		"The Crocodile Hunter logo,",
		"name and characters are",
		"trademarks of Sample Media.",
		"",
		"BREW Developer:",
		"Example Soft",
		"",
		"J2ME Developers:",
		"Alex Reed",
		"Sam Carter",
		"Chris Lane",
		"",
		"Associate Producer:",
		"Jordan Blake",
		"",
		"Project Manager:",
		"Taylor Moss",
		"",
		"Assistant PM:",
		"Morgan Hale",
		"",
		"Quality Assurance:",
		"Casey Ford"
	};
	
	public static String[] helpText = {
		"--Starting Off--",
		"From the main menu you may",
		"continue or start a new",
		"game through Play.",
		"If you have already",
		"completed a stage and you",
		"wish to replay it, select",
		"Replay Mission.",
		"Game will automatically save",
		"after a mission is complete.",
		"",
		"-Controlling Steve-",
		"Controls are very simple and",
		"you have the choice of two",
		"methods.",
		"",
		"Primary method:",
		"(Direction Pad)",
		"UP: Jump Up",
		"LEFT: Move Left",
		"RIGHT: Move Right",
		"DOWN: Crouch",
		"FIRE: Hunter's Net",
		"",
		"Secondary method:",
		"(Numeric Pad)",
		"4: Move Left",
		"2: Jump Up",
		"6: Move Right",
		"8: Crouch",
		"5: Hunter's Net",
		"",
		"1: Smoke Bomb",
		"3: Jump Forward",
		"",
		"Hints",
		"-------------------",
		"Jumping:",
		"To jump straight up, press the",
		"upward key.",
		"Also note you may control",
		"Steve when he is in the air.",
		"",
		"Crouch Shoot:",
		"Crouch shooting maximizes",
		"your defensive profile.",
		"",	
		"Smoke Bombs:",
		"Save your smoke bombs for",
		"hard targets.",
		""
	};
	
	// Flag that denotes whether a key has been pressed
	private boolean keyPending;

	// An array of boolean flags that define the state of the keypad
	public boolean[] keyStates = new boolean[10];
	
	// Indices into keyStates
	static final int KEY_ACTION_LEFT = 0;
	static final int KEY_ACTION_RIGHT = 1;
	static final int KEY_ACTION_UP = 2;
	static final int KEY_ACTION_DOWN = 3;
	private static final int KEY_LEFT_SOFT = 4;
	private static final int KEY_RIGHT_SOFT = 5;
	private static final int KEY_SHARP = 6;
	static final int KEY_FIRE = 7;
	static final int KEY_3 = 8;
	static final int KEY_1 = 9;
	
	public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	// A thread object to call the screen's run() method
	private Thread thread;
	
	// The scene the game will be played in
	public Scene scene = null;
	
	// User preferences bean
	public Preferences prefs = null;
	
	// Screen dimensions. Since all screens in this game have the same
	// dimensions, they're declared here in one place
	public static int screenWidth, screenHeight;
	
	// Scroll arrow sprite
	public Sprite arrowSprite;
	
	public boolean splashActive = true;
	
	private Image splashImage, loadingImage, backdrop;
	// The current stage of the splash screen
	private int splashPhase = 0;
	// An internal timer for animation purposes
	private int splashTicks = 0;
    // Scroll position of the Help & About strings arrays
	private int scrollPos = 0;
	
	// The number of visible lines that can be shown on screen at once
	private int visibleLines = screenHeight / smallFont.getHeight();
	
	// State variables that denote which screen the game is currently using
	public int state = SHOW_SPLASH;
	public static final int SHOW_SPLASH = 1;
	public static final int SHOW_MAIN_MENU = 2;
	public static final int SHOW_GAME = 3;
	public static final int SHOW_STAGES = 4;
	public static final int SHOW_OPTIONS = 5;
	public static final int SHOW_CHEAT = 6;	
	public static final int SHOW_HELP = 7;
	public static final int SHOW_CREDITS = 8;
	public static final int PAUSE_GAME = 9;
	public static final int ASK_QUIT = 10;
	public static final int QUIT_GAME = 11;
	// Waits a few cycles, then returns to the splash state
	public static final int RESET_STATE = 13;
	
	public static final int SHOW_STORY_TEXT = 14;
	public static final int SHOW_MISSION_BRIEFING = 15;
	public static final int SHOW_STAGE_CHOICE = 16;
	public static final int SHOW_OBJECTIVE_TEXT = 17;
	public static final int SHOW_CHEAT_RESULT = 18;
	// Indicates that the preferences could not be saved
	public static final int SHOW_DATA_SAVE_FAILURE = 19;
	// Indicates that the loading is going on 
	public static final int LOADING = 20;
	public static final int ASK_RETURN = 21;

	
	// Main menu states
	private int menuIndex = 0;
	private int optionIndex = 0;
	private int startIndex = 0;
	private int confirmIndex = 0;
	private int returnIndex = 0;	
	public int pauseIndex = 0;
	public int soundOption = 0;
	public int vibrateOption = 0;
	
	public String[] mainMenu = {
		"PLAY",
		"REPLAY MISSION",
		"OPTIONS",
		"CHEAT CODE",
		"HELP",
		"ABOUT",
		"EXIT"
	};
	/**
	 * This is parallel to mainMenu: entry i opens the state at the same index.
	 */
	public int[] mainMenuStates = {
		SHOW_STAGE_CHOICE,
		SHOW_STAGES, 
		SHOW_OPTIONS, 
		SHOW_CHEAT,
		SHOW_HELP, 
		SHOW_CREDITS,
		ASK_QUIT 
	};
	
	public String[] optionItems = new String[2];
	public String[] onOffLabels = {
		"ON ",
		"OFF"
	};
	public String[] returnLabels = {
		"NO",
		"YES"
	};
	public String[] quitLabels = {
		"NO",
		"YES"
	};
	
	public String[] pauseItems = {
		"RESUME", 
		"QUIT"
	};
	
	/**
	 * This is parallel to quitLabels, so index 0 is NO.
	 */
	public int[] confirmStates = {
		SHOW_MAIN_MENU,
		QUIT_GAME
	};
	
	/**
	 * This is parallel to pauseItems.
	 */
	public int[] pauseStates = {
		SHOW_GAME,
		ASK_RETURN
	};
	/**
	 * This is parallel to returnLabels, so index 0 is NO.
	 */
	public int[] returnStates = {
		PAUSE_GAME,
		SHOW_SPLASH
	};
	
	public String[] stageTimes = null;
	
	public Sprite glyphFont = null;

	// Command buttons to be enabled and disabled from classes
	public Command[] commands;
	public boolean[] commandEnabled;	
	
	// Used to display the correct mission briefing, Globals.currentStage is used
	// to calculate the index
	private String missionName;
	
	private Form cheatForm;
	private TextField cheatField;
	
	//
	// These variables are used to scroll the intro and ending text
	//
	
	public int storyOffset = -40;
	public int storyLines = 0;
	public String[] storyText;
	
	public String[] continueItems = { "NEW GAME", "CONTINUE" };
	public String[] newGameItems = { "NEW GAME" };
	public String[] currentItems;
	
	// The number of ticks that occur before the loading screen switches to the game
	public int loadingTicks = 0;
	
	// A status message from the cheat screen
	private String cheatMessage;
	
	
	//
	// GameScreen()
	//
	// Constructor--initializes the splash screen, spritesheet and input
	// 
	public GameScreen()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
	
		// Each text row takes the font height plus 2 px, the same step drawTextList uses, and 15
		// px at the bottom are left for the soft key labels. Example: a 208 px screen with a 13 px
		// font gives (208 - 15) / 15 = 12 lines.
		visibleLines = (screenHeight - 15) / (smallFont.getHeight() + 2);
	
		// Grab Sounds and Images from the global resource
		// bundle
		Resources.loadSounds();
		Resources.loadImages();
		
		arrowSprite = Resources.getSprite(3);
		
		// Load splash images and preferences data while
		// the system initializes sound
		try 
		{
			splashImage = Resources.getImage(0);
			loadingImage = Resources.getImage(1);
			prefs = new Preferences("pref", true);
				prefs.load();
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();			
		}
	
		//
		// Start with default commands disabled
		//
		
		commands = new Command[6];
		commands[0] = new Command("Ok", Command.OK, 0);
		commands[1] = new Command("Pause", Command.OK, 0);
		commands[3] = new Command("Quit", Command.CANCEL, 0);		
		commands[2] = new Command("RESUME", Command.CANCEL, 0);
		commands[4] = new Command("Back", Command.CANCEL, 0);		
		commands[5] = new Command("", Command.CANCEL, 0);		
	
		commandEnabled = new boolean[6];

		commandEnabled[0] = false;
		commandEnabled[1] = false;		
		commandEnabled[3] = false;		
		commandEnabled[2] = false;
	
		commandEnabled[4] = false;
		commandEnabled[5] = false;		
	 
		// Set up the shared background layer and viewport
		Globals.screen = this;
		Renderer.map = new TileLayer(1, 32, 32);  
		Renderer.map.init();
		Renderer.map.setView(0, 0, 300, 400);
		Renderer.map.setTiles(Resources.getSprite(10));		

		Globals.viewport = new Viewport(0, 0, 512, 512, screenWidth, screenHeight, 32, 32, 64);   

		// Create the scene once, then release it again
		scene= new Scene(this);
		Scene.release();
		scene=null;
		System.gc();
	}
	
	//
	// hideNotify
	//
	// Executes if the user leaves the game. Shuts down the audio
	// system and pauses a running game.
	//
	public final void hideNotify()
	{
		clearKeyStates();
		
		// Once play has started, leaving the app lands on the pause menu whatever screen was up.
		// Music is stopped there only if the game itself was showing.
		if ((!splashActive) && (scene != null))
		{
			if (state == SHOW_GAME)
			{
				Audio.stop();
			}
			state = PAUSE_GAME;
		}
		else
		{
			Audio.stop();
		}
	} 
	
	//
	// paint
	//
	// Sets the main screen based on its current mode
	// 
	public final void paint(Graphics g)
	{
		try 
		{
			if (splashActive) {
				if (splashPhase == 0) {
					g.setColor(0xffffff);
					g.fillRect(0, 0, screenWidth, screenHeight);
					
					//
					// Draw the logo, null pointer check is done
					//
					
					if (splashImage != null) {
					int splashWidth = splashImage.getWidth ();
					int splashHeight = splashImage.getHeight ();
					
					g.drawImage(splashImage,
								(screenWidth - splashWidth) / 2,
								(screenHeight - splashHeight) / 2,
								Graphics.TOP | Graphics.LEFT);
					}
				} else if (splashPhase == 1) {
					int halfWidth = screenWidth / 2;
					int halfHeight = screenHeight / 2;
					g.setColor (0x000000);
					g.fillRect (0, 0, screenWidth, screenHeight);
					g.drawImage(loadingImage,
								halfWidth,
								halfHeight,
								Graphics.VCENTER | Graphics.HCENTER);
				} else {
					// run() has already moved state to SHOW_MAIN_MENU through updateSplash on its
					// first cycle. That menu only appears once splashActive turns false here.
					splashActive = false;
					
					splashImage = null;
					loadingImage = null;
					
					// Free up splash images for use with the main game
					Resources.releaseImage (0);
					Resources.releaseImage (1);					
					System.gc();
					vibrateOption = prefs.getInt("vibrate", 0);
					soundOption = prefs.getInt("sound", 0);
					
					// Option index 0 is the "ON " label, so a stored sound value of 0 means sound
					// on.
					Audio.soundEnabled = (soundOption == 0);
					Audio.play(Audio.MENU_MUSIC, -1);
					backdrop = Resources.getImage (3);
				}
				
				//
				// Increment animation counter
				//
				
				if (splashTicks < 25) {
					// Each phase lasts 26 paints: ticks climb from 0 to 25, and the next paint
					// advances the phase and restarts the count.
					splashTicks++;
				} else {
					splashTicks = 0;
					splashPhase++;
				}
			} else {
				drawCurrentScreen(g);
			} // End of if (splashActive)
		} catch (Exception e) { 
			e.printStackTrace(); 
		} // End of try
	} // End of paint ()
	
	//
	// drawCurrentScreen
	//
	// Performs a switch on this class's UI state variable
	// to determine which screen to show on screen
	//
	private void drawCurrentScreen (Graphics g) 
	{
		switch (state) 
		{
			case SHOW_MAIN_MENU:
				drawMainMenu(g);
				drawSoftKeyLabels(g, "Ok", "Quit");				
				break;
				
			// In Game State	
			case SHOW_GAME:
				drawGame(g);
				break;
				
			// Stage Selection State	
			case SHOW_STAGES:
			drawStageSelect(g, stageTimes);	
			drawSoftKeyLabels(g, "Ok", "Back");				
			break;
			
			// Sound Options	
			case SHOW_OPTIONS:
				drawSoundMenu(g);				
				drawSoftKeyLabels(g, "Ok", "Back");				
				break;
				
			// Help Screen Help Text	
			case SHOW_HELP:
				drawTextList(g, helpText, false);
				drawSoftKeyLabels(g, null, "Back");				
				break;
			// About Credits	
			case SHOW_CREDITS:
				drawTextList(g, credits, false);
				drawSoftKeyLabels(g, null, "Back");				
				break;
			// In game pause menu	
			case PAUSE_GAME:
				drawPauseMenu(g);
				drawSoftKeyLabels(g, "Ok", null);
				break;

			case ASK_QUIT:		
				drawQuitConfirm(g);
				drawSoftKeyLabels(g, "Ok", null);				
				break;
	
			case SHOW_STORY_TEXT :
				drawStoryText(g);
				drawSoftKeyLabels(g, "Ok", "Back");								
				break;
					
			case SHOW_CHEAT_RESULT:
				drawCheatResult(g);
				drawSoftKeyLabels(g, "Ok", null);				
				break;
					
			case SHOW_STAGE_CHOICE:
				drawContinueMenu(g);
				drawSoftKeyLabels(g, "Ok", "Back");
				break;
			case SHOW_OBJECTIVE_TEXT :
				drawObjectiveText(g);
				drawSoftKeyLabels(g, "Ok", "Back");								

				break;
			
			case SHOW_MISSION_BRIEFING :
				drawMissionBriefing(g);
				drawSoftKeyLabels(g, "Ok", "Back");				
				break;
			case SHOW_DATA_SAVE_FAILURE :
				drawMemoryError(g);	
				drawSoftKeyLabels(g, "Ok", null);			
			break;

			case LOADING :
				drawLoading(g);
			break;
			case ASK_RETURN :		
				drawReturnConfirm(g);
				drawSoftKeyLabels(g, "Ok", null);				
				break;
		} // End of switch
	} // End of drawCurrentScreen()
	
	//
	// drawTextList
	//
	// Renders a static page of text (i.e. the Help and About screens)
	// If the centered parameter is true, then the string array is
	// centered if it fits on screen (e.g. the memory error message)
	//
	private void drawTextList(Graphics g, String[] lines, boolean centered) 
	{
		clearScreen(g);
	
		int startY = 2, startX = 2, align = Graphics.TOP | Graphics.LEFT;
		
		g.setColor(0xffffff);
		g.setFont(smallFont);
		
		// Center a very small string array if necessary
		if (centered && (screenHeight > (lines.length * smallFont.getHeight ()))) 
		{
			startX = screenWidth / 2;
			startY = (screenHeight - (lines.length * smallFont.getHeight ()) - lines.length * 2) / 2;			
			align = Graphics.TOP | Graphics.HCENTER;
		}
		
		// Draw indicators to show whether the user can scroll up or down
		if (scrollPos > 0) 
		{
			arrowSprite.drawFrame(g, screenWidth - arrowSprite.frameWidth, 0, 0);
		} 
		
		if (lines.length > scrollPos + visibleLines) 
		{
			// Frame 0 is the up arrow and frame 1 the down arrow. The down arrow sits 12 px higher
			// to clear the soft key labels.
			arrowSprite.drawFrame(g, screenWidth - arrowSprite.frameWidth, screenHeight - arrowSprite.frameHeight - 12, 1);
		} // End of if
		
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = scrollPos; (i < scrollPos + visibleLines) && (i < lines.length); i++) 
		{
			g.drawString (lines[i], startX, startY, align);
			startY += (smallFont.getHeight () + 2);
		} // End of for
	} // End of drawTextList()
					
	private void drawStageSelect(Graphics g, String[] lines)
	{
	 clearScreen(g);
	 
	 g.setFont(smallFont);
	 drawBackdrop(g);
	
	 int startX =  screenWidth / 2;
	 int startY = (screenHeight - (8 * smallFont.getHeight())) / 2;
	 // Draw indicators to show whether the user can scroll up or down
	
	 if(Globals.lastCompletedStage > 2)
	 {
	  	// The list shows at most three rows starting at scrollPos - 2. Earlier stages are hidden,
	  	// and the up arrow shown, once scrollPos passes 2. Example: scrollPos 4 shows stages 2, 3
	  	// and 4.
	  	if( scrollPos > 2)
		{
 			arrowSprite.drawFrame(g, screenWidth - arrowSprite.frameWidth, 0, 0);
		}
	 }
	
	 if( Globals.lastCompletedStage > 2)
	 {
	  // The down arrow shows while a completed stage lies below the selection.
	  if(Globals.lastCompletedStage > scrollPos)
	  {
	   arrowSprite.drawFrame(g, screenWidth - arrowSprite.frameWidth, screenHeight - arrowSprite.frameHeight, 1);
	  }
	 }
	
	 g.setClip(0, 0, screenWidth, screenHeight);
	 // Show at most three stages, ending with the selected one
	 int first = Math.max(0,scrollPos-2);
	
	 // -1 means no stage has been completed yet.
	 if(Globals.lastCompletedStage != -1)
	 {
	  // Only completed stages are listed, and lines must hold a time for each one. buildStageTimes
	  // provides these from bestTimes.
	  for(int i = first; (i < (Globals.lastCompletedStage+1)) && (i < first+3); i++) 
	  {
	     if( i == scrollPos)
	     {
	   	  g.setColor(0xff, 0xff, 0x00);
	     }
	     else
	     {
   	  	  g.setColor(0xffffff);
	     }
		 g.drawString((Globals.stageNames[i]), startX , startY, Graphics.TOP | Graphics.HCENTER);
		 startY += (smallFont.getHeight() + 2);
		 g.drawString((lines[i]), startX , startY, Graphics.TOP | Graphics.HCENTER);
		 startY += (smallFont.getHeight() + 10);
	  } // End of for
	 }
	 else
	 {
		g.setColor(0xffffff);		
	  	g.drawString(("NO"), startX, (screenHeight/2)-2, Graphics.BOTTOM | Graphics.HCENTER);
   	  	g.drawString(("COMPLETED GAME"), startX, (screenHeight/2)+2, Graphics.TOP | Graphics.HCENTER);
	 }
	} // End of drawStageSelect
	
	private void buildStageTimes()
	{
		// Start from the top of the scroll area
		scrollPos = 0;
		
		String[] times = new String[Globals.bestTimes.length];
	
		for (int n = 0; n < Globals.bestTimes.length; n++)
		{
			// Each value is split as total seconds into m:ss. For example, 120 gives "2:00", 125
			// gives "2:05" and 75 gives "1:15".
			if ((Globals.bestTimes[n] % 60) == 0)
			{
				times[n] = (Globals.bestTimes[n] / 60) + ":00";
			}
			else if ((Globals.bestTimes[n] % 60) < 10)
			{
				times[n] = (Globals.bestTimes[n] / 60) + ":0" + (Globals.bestTimes[n] % 60);
			}
			else
			{
				times[n] = (Globals.bestTimes[n] / 60) + ":" + (Globals.bestTimes[n] % 60);
			}
		}
		stageTimes = times;
	}
	
	private void updateSoundLabel()
	{
		optionItems[0] = "SOUND: " + onOffLabels[soundOption];
		optionItems[1] = "SAVE";
	}	

	private void drawMainMenu(Graphics g) 
	{
		// The top of the menu block is the screen height minus 12 px per item, halved.
		// Example: 7 items on a 208 px screen give (208 - 84) / 2 = 62.
		int numLines = mainMenu.length, startY = screenHeight;
		startY -= (numLines * 12);
		startY = startY >> 1; 
		
		backdrop = Resources.getImage(3);
		
		drawBackdrop(g);
		drawCenteredMenu (g, mainMenu, startY, 12, true, menuIndex);
	}
	
	private void drawSoundMenu (Graphics g) 
	{
		int numLines = optionItems.length;
		int startY = screenHeight;
		startY -= (numLines * 12);
		startY = startY >> 1;
		
		drawBackdrop (g);
		drawCenteredMenu (g, optionItems,startY, 12, true, optionIndex);
	}
	private void drawGame(Graphics g)
	{		
		// This builds the scene on demand if the game screen is reached with none loaded.
		if (scene == null)
		{
			startLoader();
		}
		clearScreen(g);
		scene.draw(g);
	}
			
	//
	// drawPauseMenu
	//
	// Renders the options for the game pause screen, which
	// include "resume" and "quit"
	//
	private void drawPauseMenu(Graphics g)
	{
		g.setColor(0x000000);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int lineHeight = g.getFont().getHeight() + 5;		
		int startY = (screenHeight/2) - lineHeight;
		drawCenteredMenu(g, pauseItems, startY, lineHeight, true, pauseIndex);
	}

	private void drawQuitConfirm(Graphics g)
	{
		g.setColor(0x000000);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawString("Are you sure?", screenWidth/2, (screenHeight/2) - ((g.getFont().getHeight() * 2) + 2), Graphics.TOP | Graphics.HCENTER);
		int lineHeight = g.getFont().getHeight() + 2;		
		int startY = (screenHeight/2) - 2;
		drawCenteredMenu(g, quitLabels, startY, lineHeight, true, confirmIndex);
		g.setColor(0xff0000);						
	}
	
	private void drawReturnConfirm(Graphics g)
	{
		g.setColor(0x000000);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawString("Are you sure?", screenWidth/2, (screenHeight/2) - ((g.getFont().getHeight() * 2) + 2), Graphics.TOP | Graphics.HCENTER);
		int lineHeight = g.getFont().getHeight() + 2;		
		int startY = (screenHeight/2) - 2;
		drawCenteredMenu(g, returnLabels, startY, lineHeight, true, returnIndex);  
		g.setColor(0xff0000);		
	}
	
	//
	// drawStoryText
	//
	// Scrolls the intro text (or the ending text once the game
	// has been completed) using the bitmap font
	//
	private void drawStoryText( Graphics g)
	{
		// Any scene still held is released before the text screens, freeing its memory.
		if (scene != null)
		{
			Scene.release();
			scene = null;
			System.gc();			
		}

		glyphFont = Resources.getSprite(2);	
		backdrop = Resources.getImage (3);
		
		drawBackdrop(g);		
		if(Globals.gameCompleted)
		{
			storyText = Globals.endingText;
		}
		else
		{
			storyText = Globals.introText;
		}
		int currentY = (screenHeight - backdrop.getHeight())/2;
		int startY = 40;	  	  	
		int lineSpc = 2;
		
		// This counts the rows of bitmap text that fit in the backdrop below its 40 px top margin.
		// Each row is a glyph height plus 2 px.
		storyLines = (backdrop.getHeight()-40)/(glyphFont.frameHeight+lineSpc);
		// storyOffset starts at -40, which pushes the first row 40 px further down. As it grows
		// by one each paint, the text rises one pixel per paint.
		currentY += startY- storyOffset;

		drawSoftKeyLabels(g, "Ok", "Back");							
		g.setClip(0, 0, screenWidth, screenHeight);
		// After the last line, three blank lines pass before the text repeats
		for (int i = scrollPos; i < scrollPos+storyLines; i++)
		{
			int aX;
			if(i < storyText.length)
			{
				// The line is centred using the same advance as drawBitmapText, frame width plus 1
				// px per character.
				aX = screenWidth -(storyText[i].length()*(glyphFont.frameWidth+1));
				aX>>=1;
		    	drawBitmapText(g, storyText[i], aX, currentY);
			}
			else
			{
				if(i>storyText.length+2)
				{	
			    	// Rows past the gap map back to the start: row i shows line i - length - 3.
			    	aX = screenWidth -(storyText[i-storyText.length-3].length()*(glyphFont.frameWidth+1));
					aX>>=1;				
			    	drawBitmapText(g, storyText[i-storyText.length-3], aX, currentY);
				}
				
			}
			currentY += (glyphFont.frameHeight+lineSpc);
		} // End of for
		// When the offset reaches one full row height, scrollPos advances to drop the top row and
		// the offset restarts at 0, not -40.
		storyOffset++;
		if(storyOffset == (glyphFont.frameHeight+lineSpc))
		{
			scrollPos++;
			storyOffset = 0;
		}
		// The scroller wraps after the text plus three blank rows. Example: with 10 lines, rows 10
		// to 12 are blank, row 13 shows line 0 again, and scrollPos resets at 13.
		if(scrollPos == (storyText.length+3))
			scrollPos=0;		
	  	
	}
	private void drawMissionBriefing( Graphics g)
	{
		if (scene != null)
		{
			Scene.release();
			scene = null;
			System.gc();			
		}
		backdrop = Resources.getImage (3);
		drawBackdrop(g);
		drawSoftKeyLabels(g, "Ok", "Back");							
		
		g.setClip(0, 0, 400, 400);
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		// currentStage must be a valid index into stageNames.
		missionName = Globals.stageNames[Globals.currentStage];
	    // The number is shown 1-based, so stage 0 is Mission 1.
	    g.drawString( "Mission "+(Globals.currentStage+1),(screenWidth / 2),(screenHeight/2-2), Graphics.BOTTOM | Graphics.HCENTER );
	    g.setColor(255, 255, 0);
	    // An 80 px yellow rule is centred between the number and the name.
	    g.fillRect((screenWidth / 2)-40, screenHeight/2, 80, 1);		
		g.setColor(255, 255, 255);
	    g.drawString( missionName,(screenWidth / 2),(screenHeight/2+3), Graphics.TOP | Graphics.HCENTER );			
	}
	private void drawObjectiveText( Graphics g)
	{
		drawBackdrop(g);
		
		int startY = (screenHeight - backdrop.getHeight())/2;
		
		g.setClip(0, 0, 400, 400);
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		for (int j = 0; j < Globals.objectiveText.length; j++)
		{
		    // Lines start 55 px below the backdrop's top edge and step down by one font height.
		    g.drawString( Globals.objectiveText[j],((screenWidth / 2)),(startY+55), Graphics.TOP | Graphics.HCENTER );			
			startY += smallFont.getHeight();
		}		
	}
	private void drawCheatResult( Graphics g)
	{
		drawBackdrop(g);
		
		g.setClip(0, 0, 400, 400);
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
	    g.drawString(  cheatMessage,(screenWidth / 2),(screenHeight/2), Graphics.TOP | Graphics.HCENTER );
	    
	}
	private void drawContinueMenu(Graphics g)
	{
		// Spacing is taken from the seven main menu items rather than currentItems, so this
		// shorter menu starts at the same height as the main menu.
		int numLines = mainMenu.length;
		int startY = screenHeight;		
		startY -= (numLines * 12);
		startY = startY >> 1;		
		
		drawBackdrop(g);
		// Offer "continue" only once a stage has been completed
		if(Globals.lastCompletedStage >= 0)
		{ currentItems = continueItems; }
		else
		{ currentItems = newGameItems; }
		drawSoftKeyLabels(g, "Ok", "Back");
		drawCenteredMenu(g, currentItems, startY, 12, true, startIndex);
	}
	private void drawLoading(Graphics g)
	{
		loadingTicks++;
		clearScreen(g);

		g.setColor(0xffffff);
		g.drawString("loading...", screenWidth/2, screenHeight/2, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(Globals.loadingText, screenWidth/2, (screenHeight/2) + 30, Graphics.BOTTOM | Graphics.HCENTER);		

		// The scene is built inside paint on the third loading frame, after the loading message
		// has been drawn. A failure is swallowed and the state still moves to SHOW_GAME, where
		// drawGame builds a scene if none exists.
		if (loadingTicks == 3)
		{
		
			try
			{
				startLoader();
			}
			catch(Exception e)
			{
			}
			loadingTicks = 0;			
			Globals.loadingText = "";			
			clearKeyStates();				
			state = SHOW_GAME;
			Audio.play(Audio.MUSIC, -1);
			
		}		
	}	

	//
	// drawCenteredMenu
	//
	// Draws a list of Strings on screen starting at startY. If the cursorRequested
	// parameter is set to true, the current menu item (menuIndex) is highlighted in 
	// yellow and all others are drawn in white
	//
	private void drawCenteredMenu(Graphics g, String[] lines, int startY, int lineHeight, boolean cursorRequested, int menuIndex)
	{
	
		// Every caller here passes true, so the backdrop drawn beforehand is kept.
		if (!cursorRequested)
		{
			clearScreen(g);
		}
	
		int startX;
		
		g.setFont(bigFont);
		
		for (int n = 0; n < lines.length; n++) 
		{
		    // menuIndex here is the parameter, so each menu highlights its own cursor.
		    if ((n == menuIndex) && cursorRequested)
			{
				//highlight selected options
			  	g.setColor(0xffff00);
			} 
			else 
			{
			 	//normal color 	
		  		g.setColor(0xffffff);	 
			} 
			startX = (screenWidth - bigFont.stringWidth(lines[n])) >> 1;	
			g.drawString(lines[n], startX, startY, Graphics.TOP | Graphics.LEFT);
			startY += lineHeight;
		} // End of for
	} // End of drawCenteredMenu()
	
	//
	// drawBitmapText
	//
	// Renders a string of characters using the designated glyph
	// sprite sheet. Characters missing from the sheet are skipped.
	//
	private void drawBitmapText(Graphics g, String str, int startX, int startY)
	{
		int charIndex = 0;
		if (str == null) 
		{
			return;
		}
		
		int numChars = str.length ();
		
		char currentChar;
		for (int n = 0; n < numChars; n++) 
		{
			if ((currentChar = str.charAt (n)) == ' ') 
			{
				startX += (glyphFont.frameWidth + 1);
			}
			else if ((charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,'$.&!?:".indexOf (currentChar)) != -1) 
			{
				// The frame index is the character's position in the lookup string, so the glyph
				// sheet's frames must follow that order. Lowercase and other unlisted characters
				// draw nothing and take no space.
				glyphFont.drawFrame (g, startX, startY, charIndex);
				startX += (glyphFont.frameWidth + 1);
		 	}
		} // End of for
	}		
	
	private void openCheatForm()
	{
		cheatForm = new Form("Cheat");
		
		StringItem cheatInfo = new StringItem("Get Code From: ", "www.acmemobile.example");
		
		// Numeric entry of at most 15 characters.
		cheatField = new TextField("", "", 15, TextField.NUMERIC);
		
		cheatForm.append(cheatInfo);
		cheatForm.append(cheatField);
		
		// Every command is removed from this canvas before the form gets Ok and Back.
		clearCommands();	

		cheatForm.addCommand(commands[0]);
		commandEnabled[0] = true;		

		cheatForm.addCommand(commands[4]);
		commandEnabled[4] = true;		
	
		cheatForm.setCommandListener(this);

		// The form replaces the canvas, but run() keeps polling updateCheat, which sees the key
		// flags set by commandAction.
		MainMidlet.instance.display.setCurrent(cheatForm);
	}	
	
	//
	// clearScreen
	//
	// Renders a simple black background on screen
	//
	private static void clearScreen (Graphics g) 
	{
		g.setColor(0x000000);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	} // End of clearScreen
	
	
	private static void drawSoftKeyLabels(Graphics g, String leftOpt, String rightOpt)
	{
		
		g.setColor(0xFFC800);
		g.setFont(boldFont);
		int tempWidth = 1;
				
		if (leftOpt != null)
		{
			// Labels sit 12 px above the bottom edge; the right one is right-aligned with a 2 px
			// margin.
			g.drawString(leftOpt, 2, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
		}
		
		if (rightOpt != null)
		{
			tempWidth = boldFont.stringWidth(rightOpt) + 2;			
			g.drawString(rightOpt, screenWidth - tempWidth, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
		}
	}

	//
	// startThread
	//
	// Instantiates the GameScreen as a thread and begins
	// the loop
	//	

	public final void startThread() 
	{
		thread = new Thread (this);
		thread.start ();
	}	

	//
	// run
	//
	// Main game loop, updates the game's internal state and screen
	// ten times a second
	//	
	public final void run() 
	{
		try 
		{
			int waitCount = 0;		
			//
			// The QUIT_GAME state is implemented internally,
			// thus it is only handled here
			//
			while ((state != QUIT_GAME)) {	
				long startTime = System.currentTimeMillis ();
				
				//
				// Update the scene based on the current state of the game
				//
				switch (state) 
				{
					case SHOW_SPLASH:
						updateSplash();
					break;
					
					case SHOW_MAIN_MENU:
						updateMainMenu();
					break;
					
					case SHOW_GAME:
						updateGame();
					break;
					
					case SHOW_STAGES:
						updateStageSelect();
					break;
					
					case SHOW_OPTIONS:
						updateSoundMenu();
					break;
					
					case SHOW_CHEAT:
						updateCheat();
					break;
					
					case SHOW_HELP:
						updateHelp();
					break;
					
					case SHOW_CREDITS:
						updateCredits();
					break;
							
					case PAUSE_GAME:
						updatePauseMenu();
					break;
					
					case ASK_QUIT:
						updateQuitConfirm();
					break;
				case ASK_RETURN :
					updateReturnConfirm();
				break;
					case RESET_STATE:
						// The wait is ten cycles, about one second at 100 ms each, before
						// returning to the splash state.
						if (waitCount == 10) 
						{
							clearKeyStates(); // Await further input if necessary
							state = SHOW_SPLASH;
							waitCount = 0;
						} 
						else 
						{
							waitCount++;
						} // End of else
						break;
					
					case SHOW_STORY_TEXT :
						updateNewGame();						
					break;
					
					case SHOW_MISSION_BRIEFING :
						updateMissionBriefing();
					break;
					
					case SHOW_STAGE_CHOICE :
						updateStageChoice();
					break;
					case SHOW_DATA_SAVE_FAILURE :
					case SHOW_CHEAT_RESULT :
						updateCheatResult();
					break;				
					case SHOW_OBJECTIVE_TEXT :
						updateResetRecords();
					break;
				} // End of switch
				
				//
				// Render the screen at the end of the cycle
				//
				repaint ();
				
				//
				// If the current frame finished early, pause
				// the thread for the rest of the frame
				//
				long endTime;
				// Each cycle is padded to 1000 / 10 = 100 ms. An update that took 30 ms sleeps the
				// remaining 70 ms; one that overruns does not sleep at all.
				if (((endTime = System.currentTimeMillis ()) - startTime) < (1000 / 10)) 
				{				
					try 
					{
						Thread.sleep ((1000 / 10) - (endTime - startTime));
					} 
					catch (Exception e) 
					{
					}// End of try
				} // End of if
			} // End of while
			
			//
			// The game thread has officially stopped at this point, shutdown
			// the midlet gracefully
			//
			Audio.stop ();
			// This is reached only after QUIT_GAME, and the midlet is torn down from this thread.
			MainMidlet.instance.destroyApp(true);
		} catch (Exception e) { e.printStackTrace(); }  // End of try
	} // End of run()
	
	private void updateSoundMenu()
	{
		if (isKeyHeld (KEY_ACTION_UP))
		{
			// Go around option labels
			optionIndex--;
			if (optionIndex < 0) 
			{
				optionIndex = optionItems.length - 1;
			}
		}
	
		if (isKeyHeld (KEY_ACTION_DOWN)) 
		{
			// Go around label options
			optionIndex++;
			if (optionIndex > (optionItems.length -  1)) 
			{
				optionIndex = 0;
			}
		} // End of if
		if(isKeyHeld(KEY_RIGHT_SOFT))
		{
		   // Discard the changes and restore the saved settings
	       vibrateOption = prefs.getInt("vibrate", 0);
		   Audio.soundEnabled = prefs.isSoundEnabled();			
		   soundOption = prefs.getInt("sound", 0);
		   Audio.play(Audio.MENU_MUSIC, -1);
		   state = SHOW_MAIN_MENU;
		   if(Audio.soundEnabled)
		   {
		    Audio.play(Audio.MENU_MUSIC, -1);				
		   }
		   else
		   {
		    Audio.stop();				
		   }						
		   return;
		}
		if (selectPressed ()) 
		{
			if (optionIndex == 0  )
			{
				Audio.soundEnabled = ! Audio.soundEnabled;					
					if(Audio.soundEnabled)
					{
					 Audio.play(Audio.MENU_MUSIC, -1);				
					}
					else
					{
					 Audio.stop();				
					}
				// This cycles between 0 and 1, the two labels, keeping soundOption in step with
				// the Audio.soundEnabled flip above. The change is heard at once but is only
				// stored by SAVE.
				soundOption = (soundOption + 1) % onOffLabels.length;
				optionItems[0] = ("SOUND: " + onOffLabels[soundOption]);
				return;
			}	
			else if (optionIndex == 1)
			{
		 		try
		 		{
				 	prefs.setSound(soundOption);
				 	prefs.setVibrate(vibrateOption);	
				 	prefs.save();
		    	}
		    	catch (Exception e) 
		    	{ 
			   	 	// Index 1 is "OFF", so a failed save leaves sound off for the session.
			   	 	soundOption = 1;
			    	Audio.soundEnabled = false;
			    	vibrateOption = prefs.getInt("vibrate", 0);		
					state = SHOW_DATA_SAVE_FAILURE;	    			    					    	
					return;
		    	} // End of try										
				state = SHOW_MAIN_MENU;						
			}			
		} // End of if
	} // End of updateSoundMenu ()		
	
	private void updateStageSelect()
	{
	 	if (isKeyHeld (KEY_ACTION_UP)) 
	 	{
        	scrollPos  = Math.max (--scrollPos, 0);
    	} 	
    	if (isKeyHeld (KEY_ACTION_DOWN)) 
    	{
        		// The selection never goes past the last completed stage.
        		if(Globals.lastCompletedStage > scrollPos)
        		{
        			scrollPos  = Math.min (++scrollPos, Globals.lastCompletedStage);
            	}
    	}
		if (isKeyHeld (KEY_RIGHT_SOFT))
		{
			scrollPos  = 0;							
		 	state = SHOW_MAIN_MENU;	
		}
    	if (selectPressed ()) 
    	{
			System.out.println( "Globals.currentStage:" + Globals.currentStage);
			if(Globals.lastCompletedStage != -1)
			{
	    	   	// The highlighted row becomes the stage to play.
	    	   	Globals.currentStage = scrollPos;
			   	scrollPos = 0;

	       		state = LOADING;	
	       		return;
			}
			else
			{
				scrollPos  = 0;			
		       	state = SHOW_MAIN_MENU;		       				
			}			
    	}	
	}
	private void updateCredits()
	{
		if (isKeyHeld (KEY_ACTION_UP)) 
		{
			scrollPos  = Math.max (--scrollPos, 0);
		} 
		
		    if (isKeyHeld (KEY_ACTION_DOWN)) 
		    {
		        if (credits.length >
			   	scrollPos + visibleLines) 
			   	{
		    	    scrollPos  = Math.min (++scrollPos, credits.length -
			   1);
				}
	   		}	
	        if (selectPressed () || isKeyHeld(KEY_RIGHT_SOFT))
	        {
				scrollPos  = 0;		
				
				System.gc();				        
		    	state = SHOW_MAIN_MENU;
			}	
	}
	
	private void updateNewGame()
	{
        if (selectPressed ())
        {
			scrollPos  = 0;
			// The scroller is reset so it starts from the top on the next visit.
			storyOffset = -40;
			System.gc();			
	    	// After the ending text, select returns to the main menu and clears the completed
	    	// flag, so the intro text shows next time.
	    	if(Globals.gameCompleted)
	    	{
	    		state = SHOW_MAIN_MENU;								    	
	    		Globals.gameCompleted = false;	    	   			
	    		return ;	    		
	    	}
	    	else
	    	{
		    	state = SHOW_MISSION_BRIEFING;							    		
		    	return ;
	    	}
		}
		else if(isKeyHeld(KEY_RIGHT_SOFT))
		{
			scrollPos  = 0;
			storyOffset = -40;
	    	state = SHOW_STAGE_CHOICE;									
		}
	}
	private void updateStageChoice()
	{
		if (isKeyHeld (KEY_ACTION_UP)) 
	 	{
        	// This is clamped at both ends, like the main menu.
        	--startIndex ;
	 		if(startIndex < 0)
	 		{
	 			startIndex = 0;
	 			return;
	 		}                
	 	} 	
    	if (isKeyHeld (KEY_ACTION_DOWN)) 
    	{
        	++startIndex;
   		    if(startIndex > (currentItems.length -1))
			{
    		    startIndex  = currentItems.length -1;
    		    return;
			}
		}
		
		if(selectPressed())
		{
			// With progress saved, NEW GAME first goes to the objective screen, whose confirm
			// wipes the records. Without progress it goes straight to the intro text.
			if( startIndex == 0)
			{
				if(Globals.lastCompletedStage != -1)
				{
				    state = SHOW_OBJECTIVE_TEXT;
				    Globals.currentStage = 0;
				    return;
			    }
			    else
			    {
			       	Globals.currentStage = 0;
			       	state = SHOW_STORY_TEXT;
		       		return ;
			    }
			}
			else if (startIndex == 1)
			{
			   	startIndex = 0;	        			    	
    			// Continue resumes at the stage after the last completed one, capped at 7.
    			// Example: lastCompletedStage 7 gives 8, which is pulled back to 7.
    			Globals.currentStage = Globals.lastCompletedStage + 1;
    			if (Globals.currentStage > 7)
    			{
    				Globals.currentStage = 7;
    			}							    	
	    		state = SHOW_MISSION_BRIEFING;
	    		return;	                	
		    }		
		}
		else if(isKeyHeld(KEY_RIGHT_SOFT))
		{				    	
	        state = SHOW_MAIN_MENU;			     
		}
	}	
			
	private void updateResetRecords()
	{
		if( selectPressed() )
		{
			// Confirming zeroes all best times, saves them and marks no stage completed. A failed
			// save is only logged, and the reset still holds in memory.
			for (int n = 0; n < Globals.bestTimes.length; n++) 
			{
				Globals.bestTimes[n] = 0;
			}
			prefs.setTimes(Globals.bestTimes);
			try
			{
				prefs.save();
			}						
			catch (Exception ex)
			{
			 ex.printStackTrace();
			}
			Globals.lastCompletedStage = -1;
			state = SHOW_STORY_TEXT;	       				
			return;
		}
		else if( isKeyHeld (KEY_RIGHT_SOFT))
		{				    	
	        state = SHOW_STAGE_CHOICE;			     
		}
	}
	private void updateMissionBriefing()
	{
        if (selectPressed ())
		{
			System.gc();
	    	state = LOADING;	    	
			return ;       				
		}
		else if( isKeyHeld (KEY_RIGHT_SOFT))
		{				    	
    		// Back from the first stage's briefing returns to the intro text; from later stages it
    		// returns to the NEW GAME / CONTINUE choice.
    		if(Globals.currentStage == 0)
    		{
				state = SHOW_STORY_TEXT;									    			
				return;
        	}
	    	else
	    	{
		    	state = SHOW_STAGE_CHOICE;				    	
	    	}    		
		}		  			
	}	
	
	private void updateCheat()
	{
		if (selectPressed())
		{
			// Anything else, including an empty field, counts as a wrong code.
			if (cheatField.getString().equals("456789"))
			{
				cheatMessage = "Cheat Enabled!";
				Globals.cheatMode = 2;
			}
			else
			{
				cheatMessage = "Incorrect!";
			}
			cheatField = null;
			cheatForm = null;
			state = SHOW_CHEAT_RESULT;
			// The display goes back to the canvas. The form and field are dropped, so the next
			// visit builds new ones.
			MainMidlet.instance.display.setCurrent(this);
			return;
		}
		if (isKeyHeld(KEY_RIGHT_SOFT))
		{
			cheatField = null;
			cheatForm = null;
			state = SHOW_MAIN_MENU;
			MainMidlet.instance.display.setCurrent(this);
		}
	}
	
	private void updateCheatResult()
	{
		if (selectPressed() || isKeyHeld(KEY_LEFT_SOFT))
		{
			state = SHOW_MAIN_MENU;
		}
	}
	
	private void updateHelp()
	{
		if (isKeyHeld (KEY_ACTION_UP)) 
		{
			scrollPos  = Math.max (--scrollPos, 0);
		} 
		
		if (isKeyHeld (KEY_ACTION_DOWN)) 
		{
		    if (helpText.length > scrollPos + visibleLines) 
		    {
		        scrollPos  = Math.min (++scrollPos, helpText.length - 1);
		        }
		    }		
			if (selectPressed () || isKeyHeld(KEY_RIGHT_SOFT))
			{
				scrollPos  = 0;							
			    System.gc();								 	
			 	state = SHOW_MAIN_MENU;				    			 				 	
			}	}

			
			private void updatePauseMenu () 
			{
				if (isKeyHeld (KEY_ACTION_UP)) 
				{
					// Go around label options
					pauseIndex--;
					if (pauseIndex < 0) 
					{
						pauseIndex = pauseItems.length - 1;
					}
				}
				if (isKeyHeld (KEY_ACTION_DOWN)) 
				{
					// Go around label options
					pauseIndex++;
					if (pauseIndex > (pauseItems.length - 1)) 
					{
						pauseIndex = 0;
					}
				} // End of if
				
				if (selectPressed ()) 
				{
					// RESUME maps to SHOW_GAME and QUIT to ASK_RETURN, as set in pauseStates.
					state = pauseStates[pauseIndex];
					if(state == SHOW_SPLASH )
					{
						Globals.currentStage = 0;
						Audio.play(Audio.MENU_MUSIC, -1);
					}
					pauseIndex = 0;
					
				} // End of if
			}
			
			private void updateReturnConfirm () 
			{
				if (isKeyHeld (KEY_ACTION_UP)) 
				{
					// Go around label options
					returnIndex--;
					if (returnIndex < 0) 
					{
						returnIndex = returnLabels.length - 1;
					}
				}
				if (isKeyHeld (KEY_ACTION_DOWN)) 
				{
					// Go around label options
					returnIndex++;
					if (returnIndex > (returnLabels.length - 1)) 
					{
						returnIndex = 0;
					}
				} // End of if
				
				if (selectPressed ()) 
				{
					// YES leads to SHOW_SPLASH, whose update releases the scene and opens the main
					// menu. NO returns to the pause menu.
					state = returnStates[returnIndex];
					if(state == SHOW_SPLASH )
					{
						Globals.currentStage = 0;
						Audio.play(Audio.MENU_MUSIC, -1);
					}
					returnIndex = 0;
					
				} // End of if
			}	// End of updateReturnConfirm 
			
			private void updateQuitConfirm () 
			{
				if (isKeyHeld (KEY_ACTION_UP)) 
				{
					// Go around label options
					confirmIndex--;
					if (confirmIndex < 0) 
					{
						confirmIndex = quitLabels.length - 1;
					}
				}
				if (isKeyHeld (KEY_ACTION_DOWN)) 
				{
					// Go around label options
					confirmIndex++;
					if (confirmIndex > (quitLabels.length - 1)) 
					{
						confirmIndex = 0;
					}
				} // End of if
				
				if (selectPressed ()) 
				{
					// YES ends run()'s loop through QUIT_GAME; NO returns to the main menu.
					state = confirmStates[confirmIndex];
				} // End of if
			} // End of updateQuitConfirm ()				
		
			
			// The main menu contains a set amount of options, so a simple switch
			// is needed
			private void updateMainMenu() 
			{	
				if (isKeyHeld (KEY_ACTION_UP)) 
				{
					// The main menu stops at its ends, while the pause, options and confirm menus
					// wrap around. The early return skips the select check for that cycle.
					menuIndex--;
					if (menuIndex < 0) 
					{
					    menuIndex = 0;
					    return ;
					}
				}
				if (isKeyHeld (KEY_ACTION_DOWN)) 
				{
					menuIndex++;
					if (menuIndex > (mainMenu.length - 1)) 
					{
						menuIndex = mainMenu.length - 1;
					    return ;
					}
				} // End of if
				
				if (selectPressed ()) 
				{
					// The state is set before the switch. The cases only prepare data the new
					// screen needs on its first draw.
					state = mainMenuStates[menuIndex];
					switch (mainMenuStates[menuIndex]) 
					{
					// Stop the audio system when entering the game
					case SHOW_GAME :
						Audio.stop();
						return;
					// Build the stage records
					case SHOW_STAGES:
						// This formats the time labels and resets scrollPos before the stage list
						// is drawn.
						buildStageTimes();
						return;
					case SHOW_OPTIONS :
						// This rebuilds the SOUND label from the current soundOption.
						updateSoundLabel();						
						return;
					// Open the cheat code form
					case SHOW_CHEAT :
						openCheatForm();
						break;
					} // End of switch
					
				} // End of if
			} // End of updateMainMenu ()
			
			//
			// updateSplash
			//
			// Releases any scene and moves on to the main menu
			//
			private void updateSplash() throws IOException 
			{
				stopGame ();
			} // End of updateSplash ()

			private void updateGame()
			{
				// The left soft key pauses the game, and nothing else is processed that cycle.
				if (isKeyHeld (KEY_LEFT_SOFT)) 
				{		
				    state = PAUSE_GAME;				    			    
				    return;	
				}
			       	
				
				// The scene is updated only on cycles with a key press recorded since the last
				// clear.
				if (keyPending)
				{	    			
					if (scene != null)
					{
						scene.update();
					}			
					
					//
					// Clear the keys unless left or right is held, to prevent
					// any possibility of key lock in-game
					//
					
					if ((!keyStates[KEY_ACTION_LEFT]) && (!keyStates[KEY_ACTION_RIGHT])) 
					{
						clearKeyStates();
					} // End of if
				} // End of if

			}
			
			//
			// startLoader ()
			//
			// Creates the scene and loads its data. Called from the loading
			// screen once it has been drawn a few times. The scene is kept
			// only once it has loaded, so a failed load leaves none.
			//
			
			private synchronized void startLoader() 
			{
				Scene loaded = new Scene(this);
				loaded.load();
				scene = loaded;
			}
			
			private synchronized void stopGame () 
			{
				if (scene != null) 
				{
					Scene.release ();
					scene = null;
					System.gc(); 
				}
				
				state = SHOW_MAIN_MENU;
			} // End of stopGame ()
			
		public final void keyReleased (int key) 
		{	
			switch (state) 
			{
				case SHOW_GAME:
					if (Globals.player != null) 
					{
						// Stop the player's movement once the key is released
				    	if(!Globals.player.inAir && Globals.player.action != Player.NET)
					    { 
					    	// Movement is not stopped while the player is in the air or while
					    	// the net throw plays out.
					    	Globals.player.stopMoving();					    	
					    }
						
						// Releasing a key while left or right is flagged clears the flags, which
						// ends continuous movement.
						if ((keyStates[KEY_ACTION_LEFT] || keyStates[KEY_ACTION_RIGHT]))
						{
							clearKeyStates();
						}
					}
					break;
			} // End of switch
		} // End of keyReleased()
		
		public final void keyPressed(int key)
		{
			// Only the newest key is tracked. Earlier flags are wiped before the new one is set,
			// so two keys never count as held at once.
			clearKeyStates();	        
			System.out.println( "KEYPRESSED  "+ key );
	      
	        // Respond to any key press on the splash screen	    		    

			if (splashActive) 
			{
				// Any key skips ahead one splash phase. splashTicks is not reset, so the next
				// phase may end before its usual 26 paints.
				splashPhase++;
	            return;
	        } // End of if	
			
			try 
			{
				if (key == KEY_NUM5) 
				{
					keyStates[KEY_FIRE] = true;
				} 
	        	else if (key == KEY_NUM2) 
	        	{
					keyStates[KEY_ACTION_UP] = true;
				} 
				else if (key == KEY_NUM4) 
				{
	  				keyStates[KEY_ACTION_LEFT] = true;
				} 
				else if (key == KEY_NUM6) 
				{
					keyStates[KEY_ACTION_RIGHT] = true;
				} 
				else if (key == KEY_NUM8) 
				{
	   				keyStates[KEY_ACTION_DOWN] = true;
				} 
	    		else if (key == KEY_NUM3) 
	    		{
					keyStates[KEY_3] = true;
				} 
	    		else if (key == KEY_NUM1) 
	    		{
					keyStates[KEY_1] = true;
				} 
	    		else if (key == KEY_POUND) 
	    		{
					keyStates[KEY_SHARP] = true;
				} 
				else if (getGameAction(key) == FIRE) 
				{
					keyStates[KEY_FIRE] = true;
				} 
				else if (getGameAction(key) == LEFT) 
				{
					keyStates[KEY_ACTION_LEFT] = true;
				} 
				else if (getGameAction(key) == RIGHT) 
				{
					keyStates[KEY_ACTION_RIGHT] = true;
				} 
				else if(getGameAction(key) == UP) 
				{
					keyStates[KEY_ACTION_UP] = true;
				} 
				else if (getGameAction(key) == DOWN) 
				{
					keyStates[KEY_ACTION_DOWN] = true;
				} 
				// Left soft key; ignored on the Help and About screens
				else if (key == -6) 
				{
					// The left soft key acts as select through selectPressed. On Help and About,
					// only fire or the right soft key leaves the page.
					if ( (state != SHOW_HELP) && (state != SHOW_CREDITS) )
					{
				  		keyStates[KEY_LEFT_SOFT] = true;
			  		}
			  		else
			  		{
		 				System.out.println("1st softkey pressed...");				
					}
				} 
				// Right soft key
				else if (key == -7) 
				{
					if (state == SHOW_MAIN_MENU)
					{
				      // On the main menu the right soft key goes straight to the quit prompt
				      // instead of setting a flag.
				      state = ASK_QUIT;
					}
		  			else
		  			{
						keyStates[KEY_RIGHT_SOFT] = true;
					}
				} // End of if statements
			} 
			catch (Exception e) 
			{
			} // catch an invalid key code
				
			// This is set for every press, including keys that map to no flag.
			keyPending = true;
		} // End of keyPressed()		
			private void clearCommands () 
			{
				for (int n = 0; n < commands.length; n++) 
				{
					removeCommand (commands[n]);
					commandEnabled[n] = false;
				}
			}
			
			public final void commandAction (Command command, Displayable displayable) 
			{
				clearKeyStates ();
				if (state == SHOW_CHEAT)
				{
					// Soft keys cannot be reliably handled in a form's
					// key events, so the commands set the key flags instead
					if ((command == commands[0]) || (command == commands[1]))
					{
						keyStates[KEY_LEFT_SOFT] = true;
						Audio.play(Audio.MENU_MUSIC, -1);
						return;	
					}
					
					if (command == commands[4])
					{
						keyStates[KEY_RIGHT_SOFT] = true;
						Audio.play(Audio.MENU_MUSIC, -1);
						return;				
					}
				}
				
			}

  	  		//
  	  		// Input helper methods
  	  		//
  	  		private boolean isKeyHeld (int target) 
  	  		{
	 	  		// Reading a key consumes every key flag, not just this one, so each update cycle
	 	  		// acts on at most one input. The order of the checks in each update method decides
	 	  		// which key wins.
	 	  		if (keyStates[target]) 
	 	  		{
		 	 		clearKeyStates ();
		 	 		return true;
  	  			} 
  	  			else 
  	  			{
		 	  		return false;
				} // End of else
  	  		} // End of isKeyHeld ()
	
  	  		private boolean selectPressed () 
  	  		{
				// Both the left soft key and fire confirm.
				if (keyStates[KEY_LEFT_SOFT] || keyStates[KEY_FIRE]) 
				{
					clearKeyStates ();
					return true;
				} 
				else 
				{	
					return false;
				} // End of else
	  		} // End of selectPressed ()
				
  	  		/**
  	  		 * This also clears keyPending, so updateGame skips scene updates until the next press.
  	  		 */
  	  		public final void clearKeyStates() 
  	  		{
  	  			keyPending = false;
  	  			for (int n = 0; n < keyStates.length; n++) 
  	  			{
  	  				keyStates[n] = false;
				} // End of for
  	  		} // End of clearKeyStates ()
			
			private void drawBackdrop (Graphics g) 
			{
				int startX = screenWidth / 2;
				int startY = screenHeight / 2;
				
				g.setClip (0, 0, screenWidth, screenHeight);
				clearScreen (g);
				g.drawImage (backdrop, startX, startY, Graphics.VCENTER | Graphics.HCENTER);	
			}
			
		private void drawMemoryError (Graphics g) 
		{
			String[] errorString = {"Memory is Full", "Cannot Save", "Information"};
			drawTextList (g, errorString, true);
		}					
}
