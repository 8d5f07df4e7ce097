//
// Globals
//
// State shared between the screen and the scene
//
public final class Globals
{
	public static GameScreen screen;
	public static Viewport viewport;
	public static Player player;
	
	// The stage being played, 0 to 7
	public static int currentStage = 0;
	// The highest stage completed, -1 when none is
	public static int lastCompletedStage = -1;
	// Best time of each stage in seconds, 0 when it has none
	public static int[] bestTimes = new int[8];
	// Set once the last stage is completed, so the ending text shows
	public static boolean gameCompleted = false;
	// Not 0 while the cheat code is on: the player takes no harm
	public static int cheatMode = 0;
	
	public static String[] stageNames = {
		"The Riverbank",
		"Mangrove Creek",
		"The Billabong",
		"Sandstone Gorge",
		"Outback Station",
		"The Rainforest",
		"Flooded Plains",
		"The Poachers' Camp"
	};
	
	// The intro and ending are drawn in the bitmap font: capitals,
	// digits and ,'$.&!?: only
	public static String[] introText = {
		"POACHERS HAVE COME",
		"TO THE WILD COUNTRY.",
		"",
		"THEY TRAP THE ANIMALS",
		"AND SELL THEM.",
		"",
		"YOUR JOB: CATCH EVERY",
		"POACHER ON THE MAP",
		"WITH YOUR NET.",
		"",
		"SOME ARE TOUGH!",
		"USE A SMOKE BOMB",
		"ON THOSE.",
		"",
		"WATCH OUT FOR",
		"THEIR SHOTS & GOOD",
		"LUCK!"
	};
	
	public static String[] endingText = {
		"WELL DONE!",
		"",
		"EVERY POACHER IS",
		"CAUGHT AND THE",
		"ANIMALS ARE SAFE.",
		"",
		"THE WILD COUNTRY",
		"THANKS YOU.",
		"",
		"TRY TO BEAT YOUR",
		"BEST TIMES IN",
		"REPLAY MISSION!",
		"",
		"THANKS FOR PLAYING."
	};
	
	public static String[] objectiveText = {
		"Start a new game?",
		"All best times and",
		"progress will be lost."
	};
	
	// Shown under "loading..."
	public static String loadingText = "";
}
