import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//
// MainMidlet
//
// The start: shows the game screen and runs its thread
//
public class MainMidlet extends MIDlet
{
	public static MainMidlet instance;
	public Display display;
	private GameScreen screen;
	
	public MainMidlet()
	{
		// Set before the GameScreen class loads: its credits read the version from here
		instance = this;
		display = Display.getDisplay(this);
	}
	
	public void startApp()
	{
		// Coming back from a pause, the screen is already running
		if (screen == null)
		{
			screen = new GameScreen();
			display.setCurrent(screen);
			screen.startThread();
		}
	}
	
	public void pauseApp()
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
