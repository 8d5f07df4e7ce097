import javax.microedition.media.Player;

//
// Audio
//
// Plays the music through javax.microedition.media. A device that
// cannot play stays silent.
//
public final class Audio
{
	public static final int MENU_MUSIC = 0;
	public static final int MUSIC = 1;
	
	// While false nothing is played
	public static boolean soundEnabled = true;
	
	// The player of the music now playing, null when none
	static Player current;
	
	//
	// play
	//
	// Stops what is playing and plays sound id, loops times (-1 for ever)
	//
	public static void play(int id, int loops)
	{
		stop();
		if (!soundEnabled || (Resources.sounds[id] == null))
		{
			return;
		}
		try
		{
			current = Resources.sounds[id];
			current.setLoopCount(loops);
			current.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void stop()
	{
		if (current != null)
		{
			try
			{
				current.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			current = null;
		}
	}
}
