import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//
// Sprite
//
// A sheet of equal frames laid side by side in one image
//
public final class Sprite
{
	private Image image;
	public int frameWidth, frameHeight;
	
	public Sprite(Image image, int frames)
	{
		this.image = image;
		frameWidth = image.getWidth() / frames;
		frameHeight = image.getHeight();
	}
	
	//
	// drawFrame
	//
	// Draws one frame with its top left corner at x, y and leaves
	// the clip as it was
	//
	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		
		g.clipRect(x, y, frameWidth, frameHeight);
		g.drawImage(image, x - (frame * frameWidth), y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
