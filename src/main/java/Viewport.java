//
// Viewport
//
// The part of the world the screen shows. It follows the player,
// keeping the player inside its margins, and never shows past the
// world's edges.
//
public final class Viewport
{
	// The view's top left corner in the world
	public int x, y;
	
	private int worldX, worldY, worldWidth, worldHeight, width, height;
	// Space kept between the player and the left or right, the top and the bottom edge
	private int marginX, marginTop, marginBottom;
	
	public Viewport(int worldX, int worldY, int worldWidth, int worldHeight, int width, int height,
	                int marginX, int marginTop, int marginBottom)
	{
		this.worldX = x = worldX;
		this.worldY = y = worldY;
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		this.width = width;
		this.height = height;
		this.marginX = marginX;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
	}
	
	//
	// follow
	//
	// Scrolls so the given rectangle of the world lies inside the margins
	//
	public void follow(int left, int top, int rectWidth, int rectHeight)
	{
		x = Math.max(Math.min(x, left - marginX), left + rectWidth + marginX - width);
		y = Math.max(Math.min(y, top - marginTop), top + rectHeight + marginBottom - height);
		x = Math.max(worldX, Math.min(x, worldX + worldWidth - width));
		y = Math.max(worldY, Math.min(y, worldY + worldHeight - height));
	}
}
