import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//
// Resources
//
// The game's images, sprite sheets and sounds, read from the jar
//
public final class Resources
{
	// Frames of each sprite sheet by index, 0 where there is no sheet:
	// 2 glyph font, 3 scroll arrows, 4 player (standing, crouching),
	// 5 target, 6 hard target, 7 net, 8 smoke bomb, 9 shot, 10 map tiles
	private static final int[] spriteFrames = {0, 0, 44, 2, 2, 1, 1, 1, 1, 1, 1};
	private static Sprite[] sprites = new Sprite[spriteFrames.length];
	
	// 0 splash, 1 loading, 3 backdrop
	private static Image[] images = new Image[4];
	
	// Players for Audio, by sound id
	public static Player[] sounds = new Player[2];
	
	public static void loadSounds()
	{
		for (int n = 0; n < sounds.length; n++)
		{
			try
			{
				sounds[n] = Manager.createPlayer(Resources.class.getResourceAsStream("/sound" + n + ".mid"), "audio/midi");
			}
			catch (Exception e)
			{
				// The game runs on without this sound
				e.printStackTrace();
			}
		}
	}
	
	public static void loadImages()
	{
		for (int n = 0; n < images.length; n++)
		{
			// There is no image 2
			if (n != 2)
			{
				images[n] = load("/image" + n + ".png");
			}
		}
	}
	
	public static Image getImage(int n)
	{
		return images[n];
	}
	
	public static void releaseImage(int n)
	{
		images[n] = null;
	}
	
	public static Sprite getSprite(int n)
	{
		if (sprites[n] == null)
		{
			sprites[n] = new Sprite(load("/sprite" + n + ".png"), spriteFrames[n]);
		}
		return sprites[n];
	}
	
	private static Image load(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
