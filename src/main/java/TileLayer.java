import javax.microedition.lcdui.Graphics;

//
// TileLayer
//
// The stage's map: a grid of tiles over the 512 x 512 px world
//
public final class TileLayer
{
	// Tile numbers by row and column: 0 is empty, n draws frame n - 1
	// of the tile sheet
	public byte[][] cells;
	public int tileWidth, tileHeight;
	
	// Tiles numbered from here up are solid
	private int solidFrom;
	// The part of the screen the layer is drawn in
	private int viewX, viewY, viewWidth, viewHeight;
	private Sprite tiles;
	
	public TileLayer(int solidFrom, int tileWidth, int tileHeight)
	{
		this.solidFrom = solidFrom;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}
	
	// Empties the map
	public void init()
	{
		cells = new byte[512 / tileHeight][512 / tileWidth];
	}
	
	public void setView(int x, int y, int width, int height)
	{
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}
	
	public void setTiles(Sprite tiles)
	{
		this.tiles = tiles;
	}
	
	//
	// blocks
	//
	// True where a rectangle of the world, at most a tile in size, touches
	// a solid tile or lies past the map's edges
	//
	public boolean blocks(int x, int y, int width, int height)
	{
		return isSolid(x, y) || isSolid(x + width - 1, y)
			|| isSolid(x, y + height - 1) || isSolid(x + width - 1, y + height - 1);
	}
	
	private boolean isSolid(int x, int y)
	{
		if ((x < 0) || (y < 0) || (y / tileHeight >= cells.length) || (x / tileWidth >= cells[0].length))
		{
			return true;
		}
		return cells[y / tileHeight][x / tileWidth] >= solidFrom;
	}
	
	//
	// draw
	//
	// Draws the tiles that the viewport shows
	//
	public void draw(Graphics g, Viewport view)
	{
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		for (int row = view.y / tileHeight; (row < cells.length) && (row * tileHeight < view.y + viewHeight); row++)
		{
			for (int col = view.x / tileWidth; (col < cells[0].length) && (col * tileWidth < view.x + viewWidth); col++)
			{
				if (cells[row][col] != 0)
				{
					tiles.drawFrame(g, viewX + (col * tileWidth) - view.x, viewY + (row * tileHeight) - view.y, cells[row][col] - 1);
				}
			}
		}
	}
}
