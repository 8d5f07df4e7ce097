//
// Viewport
//
// The part of the world the screen shows. It follows the player,
// keeping the player a margin away from its edges, and never shows
// past the world's edges.
//
public final class Viewport
{
	// The view's top left corner in the world
	public int x, y;
	
	private int worldX, worldY, worldWidth, worldHeight, width, height;
	// The most the view moves in one frame, across and down
	private int stepX, stepY;
	// Space kept between the player and each edge
	private int margin;
	
	public Viewport(int worldX, int worldY, int worldWidth, int worldHeight, int width, int height,
	                int stepX, int stepY, int margin)
	{
		this.worldX = x = worldX;
		this.worldY = y = worldY;
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
		this.width = width;
		this.height = height;
		this.stepX = stepX;
		this.stepY = stepY;
		this.margin = margin;
	}
	
	//
	// follow
	//
	// Moves toward the place where the given rectangle of the world lies
	// inside the margins
	//
	public void follow(int left, int top, int rectWidth, int rectHeight)
	{
		int wantX = Math.max(Math.min(x, left - margin), left + rectWidth + margin - width);
		int wantY = Math.max(Math.min(y, top - margin), top + rectHeight + margin - height);
		wantX = Math.max(worldX, Math.min(wantX, worldX + worldWidth - width));
		wantY = Math.max(worldY, Math.min(wantY, worldY + worldHeight - height));
		x += Math.max(-stepX, Math.min(stepX, wantX - x));
		y += Math.max(-stepY, Math.min(stepY, wantY - y));
	}
}
