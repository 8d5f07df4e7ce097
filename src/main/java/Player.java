//
// Player
//
// The hunter. x is the left edge and y the bottom of the feet, so
// crouching only lowers the top.
//
public final class Player
{
	// Actions
	public static final int STAND = 0;
	public static final int WALK = 1;
	// The net throw, which plays out after its key is released
	public static final int NET = 5;
	
	public static final int WIDTH = 16;
	private static final int SPEED = 4;
	
	public int x, y, dx, dy;
	// 1 right, -1 left
	public int facing = 1;
	public int action = STAND;
	public boolean inAir = false;
	public boolean crouching = false;
	public int health = 5;
	// Frames left before the player can be hurt again
	public int hurtTicks = 0;
	
	public Player(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public int height()
	{
		return crouching ? 16 : 32;
	}
	
	// Walks on the ground and steers in the air
	public void walk(int direction)
	{
		facing = direction;
		dx = direction * SPEED;
		crouching = false;
		if (!inAir)
		{
			action = WALK;
		}
	}
	
	// Jumps straight up (direction 0) or forward
	public void jump(int direction)
	{
		if (!inAir)
		{
			stopMoving();
			inAir = true;
			dy = -18;
			dx = direction * SPEED;
		}
	}
	
	public void crouch()
	{
		if (!inAir)
		{
			stopMoving();
			crouching = true;
		}
	}
	
	public void stopMoving()
	{
		action = STAND;
		dx = 0;
		crouching = false;
	}
	
	//
	// move
	//
	// One frame of movement, a pixel at a time: walls stop the player,
	// gravity pulls it down and solid ground ends a fall
	//
	public void move(TileLayer map)
	{
		int step = (dx > 0) ? 1 : -1;
		for (int n = Math.abs(dx); (n > 0) && !map.blocks(x + step, y - height(), WIDTH, height()); n--)
		{
			x += step;
		}
		
		dy = Math.min(dy + 2, 12);
		step = (dy > 0) ? 1 : -1;
		int n = Math.abs(dy);
		for (; (n > 0) && !map.blocks(x, y - height() + step, WIDTH, height()); n--)
		{
			y += step;
		}
		
		if (n > 0)
		{
			// Landing ends the jump
			if ((dy > 0) && inAir)
			{
				inAir = false;
				stopMoving();
			}
			dy = 0;
		}
		else if (dy > 0)
		{
			inAir = true;
		}
	}
}
