//
// Renderer
//
// Holds the map that GameScreen makes once and every scene draws
//
public final class Renderer
{
	public static TileLayer map;
}
