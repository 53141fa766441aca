package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Ball implements GameResources {

    public long posX, posY;
    public long velX, velY;

	public TimingRecord path[];
	public int pathCapacity = 50;
	public boolean visible = true;
	public boolean striped = false;
    public boolean moving = false;
	public boolean pathFull = false;
	public boolean frozen = false;
	public int rollFrame = 0;
	public int collidedWith = -1;
	public boolean hitCushion = false;
	public int pocket = -1;
	public int number;
	public int path_index = 0;

    public Ball(long x, long y, long vx, long vy, int r) {

	    posX = x; posY = y;
	    velX = vx; velY = vy;
        number = r;
	    path = new TimingRecord[pathCapacity];
	    for (int i = 0; i < pathCapacity; i++) path[i] = new TimingRecord();
	    path[0].posX = posX;
	    path[0].posY = posY;
	    path[0].velX = velX;
	    path[0].velY = velY;
	    path[0].time = 0;
	
    }
	
	public final void drawShadow(Graphics g) {
	 	if(visible) {
			// Positions carry 7 fractional bits, so >>7 gives pixels. The clip shows only the 10x4
			// shadow strip, offset 6 px below the ball cell.
			g.setClip((int) ((posX>>7) - 5 + 13), (int) ((posY>>7) - 5 + 12+6), 10, 4);
			g.drawImage(GameState.instance.shadowImage, (int) ((posX>>7) - 5 + 13), (int) ((posY>>7) - 5 + 12+6), 0);
		}	
	}

	public final void drawShadow(long x, long y, Graphics g) {
	 	if(visible) {
			g.setClip((int) ((x>>7) - 5 + 13), (int) ((y>>7) - 5 + 12+6), 10, 4);
			g.drawImage(GameState.instance.shadowImage, (int) ((x>>7) - 5 + 13), (int) ((y>>7) - 5 + 12+6), 0);
		}	
	}

	public final void drawBody( Graphics g) {
		if(!striped) {
			g.setClip((int)((posX>>7)-5 + 13),(int) ((posY>>7)-5+12), 10, 9);
			// Clipped to one 10x9 cell, the strip is shifted up by number*9 so only this ball's
			// sprite shows.
			g.drawImage(GameState.instance.ballImage, (int)((posX>>7)-5 + 13), (int)((posY>>7) - number*9-5 +12), 0);
	 	}
		else {
			g.setClip((int)(posX>>7)-5+13,(int) (posY>>7)-5+12, 9, 10);
			// The column is picked by number*9 and the frame by rollFrame/3*10, so rollFrame 0..15
			// covers frames 0..5.
			g.drawImage(GameState.instance.ballsMatrixImage, (int)(posX>>7)-5 -number*9+13, (int)(posY>>7) -5-(rollFrame/3)*10+12, 0);
		}
	}
	public final void drawBody(long x, long y, Graphics g) {				
		if(!striped) {
			g.setClip((int)((x>>7)-5 + 13),(int) ((y>>7)-5+12), 10, 9);
			g.drawImage(GameState.instance.ballImage, (int)((x>>7)-5 + 13), (int)((y>>7) - number*9-5 +12), 0);
	 	}
		else {
			g.setClip((int)(x>>7)-5+13,(int) (y>>7)-5+12, 9, 10);
			g.drawImage(GameState.instance.ballsMatrixImage, (int)(x>>7)-5 -number*9 +13, (int)(y>>7) -5-(rollFrame/3)*10+12, 0);
		}
	}

    public final void update(long time) {
    	try {
			int i = 1;
			while (i <= path_index && time > path[i].time) ++i;
			--i;
			
			// A record saved while pocket was set marks where the ball leaves play, so it is hidden
			// there.
			if (path[i].pocketed) {
				System.out.println("LOSE.....");
				visible = false;
				return;
			}
	
			// Velocity is per 1000 time units: posX=1280, velX=256, 500 elapsed gives 1408,
			// which is pixel 11.
			long x = path[i].posX +  path[i].velX * (time - path[i].time) / 1000;
			long y = path[i].posY +  path[i].velY * (time - path[i].time) / 1000;
			
			// advance the rolling animation frame once the ball has moved far enough
			if(striped) {
				long x1 = posX, y1 = posY;
			
				// Squared distance in fixed-point units, so 128 is about 11 units, under a tenth
				// of a pixel.
				if((x1-x)*(x1-x) + (y1-y)*(y1-y)>=128){
				if(rollFrame<15) rollFrame ++;
				else rollFrame = 0;
				}
			}
			posX = x;
			posY = y;
    	}
		catch(Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		
	}

	public final void recordPoint(long time, boolean closing) {
		//save a record
		if(!closing) {
			if(!frozen) {
				// Incremented before writing, so slot 0 keeps the record set in the constructor.
				path_index ++;
				path[path_index].time = time;
				path[path_index].posX = posX;
				path[path_index].posY = posY;
				path[path_index].velX = velX;
				path[path_index].velY = velY;
				if(pocket<0)
					path[path_index].pocketed = false;
				else
					path[path_index].pocketed = true;
			}
			// Flags the end 6 slots early (at 44 of 50), leaving room for the closing calls that
			// ignore frozen.
			if(path_index>=pathCapacity-6) pathFull = true;
		}
	
		else {
			path_index ++;
			path[path_index].time = time;
			path[path_index].posX = posX;
			path[path_index].posY = posY;
			path[path_index].velX = velX;
			path[path_index].velY = velY;
			if(pocket<0)
				path[path_index].pocketed = false;
			else
				path[path_index].pocketed = true;
		}
	}
}
