package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Ball implements GameResources {

    public long posX, posY;
    public long velX, velY;

	public TimingRecord pkts[]; //path
	public int num = 50;
	public boolean visible = true;
	public boolean vertical = false;
    public boolean playing = false;
	public boolean endPath = false;
	public boolean frozen = false;
	public int anc = 0;
	public int index2 = -1;
	public boolean overLapped = false;
	public int index = -1;
	public int row;
	public int path_index = 0;

    public Ball(long x, long y, long vx, long vy, int r) {

	    posX = x; posY = y;
	    velX = vx; velY = vy;
        row = r;
	    pkts = new TimingRecord[num];
	    for (int i = 0; i < num; i++) pkts[i] = new TimingRecord();
	    pkts[0].first = posX;
	    pkts[0].second = posY;
	    pkts[0].third = velX;
	    pkts[0].fourth = velY;
	    pkts[0].fifth = 0;
	
    }
	
	public final void drawHead(Graphics g) {
	 	if(visible) {
			// Positions carry 7 fractional bits, so >>7 gives pixels. The clip shows only the 10x4
			// shadow strip, offset 6 px below the ball cell.
			g.setClip((int) ((posX>>7) - 5 + 13), (int) ((posY>>7) - 5 + 12+6), 10, 4);
			g.drawImage(GameState.instance.shodouBallImage, (int) ((posX>>7) - 5 + 13), (int) ((posY>>7) - 5 + 12+6), 0);
		}	
	}

	public final void drawHead(long x, long y, Graphics g) {
	 	if(visible) {
			g.setClip((int) ((x>>7) - 5 + 13), (int) ((y>>7) - 5 + 12+6), 10, 4);
			g.drawImage(GameState.instance.shodouBallImage, (int) ((x>>7) - 5 + 13), (int) ((y>>7) - 5 + 12+6), 0);
		}	
	}

	public final void drawBody( Graphics g) {
		if(!vertical) {
			g.setClip((int)((posX>>7)-5 + 13),(int) ((posY>>7)-5+12), 10, 9);
			// Clipped to one 10x9 cell, the strip is shifted up by row*9 so only this ball's
			// sprite shows.
			g.drawImage(GameState.instance.ballImage, (int)((posX>>7)-5 + 13), (int)((posY>>7) - row*9-5 +12), 0);
	 	}
		else {
			g.setClip((int)(posX>>7)-5+13,(int) (posY>>7)-5+12, 9, 10);
			// The column is picked by row*9 and the frame by anc/3*10, so anc 0..15 covers frames
			// 0..5.
			g.drawImage(GameState.instance.ballsMatrixImage, (int)(posX>>7)-5 -row*9+13, (int)(posY>>7) -5-(anc/3)*10+12, 0);
		}
	}
	public final void drawBody(long x, long y, Graphics g) {				
		if(!vertical) {
			g.setClip((int)((x>>7)-5 + 13),(int) ((y>>7)-5+12), 10, 9);
			g.drawImage(GameState.instance.ballImage, (int)((x>>7)-5 + 13), (int)((y>>7) - row*9-5 +12), 0);
	 	}
		else {
			g.setClip((int)(x>>7)-5+13,(int) (y>>7)-5+12, 9, 10);
			g.drawImage(GameState.instance.ballsMatrixImage, (int)(x>>7)-5 -row*9 +13, (int)(y>>7) -5-(anc/3)*10+12, 0);
		}
	}

    public final void update(long time) {
    	try {
			int i = 1;
			while (i <= path_index && time > pkts[i].fifth) ++i;
			--i;
			
			// A record saved while index was set marks where the ball leaves play, so it is hidden
			// there.
			if (pkts[i].flagSet) {
				System.out.println("LOSE.....");
				visible = false;
				return;
			}
	
			// Velocity is per 1000 time units: first=1280, third=256, 500 elapsed gives 1408,
			// which is pixel 11.
			long x = pkts[i].first +  pkts[i].third * (time - pkts[i].fifth) / 1000;
			long y = pkts[i].second +  pkts[i].fourth * (time - pkts[i].fifth) / 1000;
			
			// advance the rolling animation frame once the ball has moved far enough
			if(vertical == true) {
				long x1 = posX, y1 = posY;
			
				// Squared distance in fixed-point units, so 128 is about 11 units, under a tenth
				// of a pixel.
				if((x1-x)*(x1-x) + (y1-y)*(y1-y)>=128){
				if(anc<15) anc ++;
				else anc = 0;
				}
			}
			posX = x;
			posY = y;
    	}
		catch(Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
		
	}

	public final void forePath(long time, boolean init) {
		//save a record
		if(!init) {
			if(!frozen) {
				// Incremented before writing, so slot 0 keeps the record set in the constructor.
				path_index ++;
				pkts[path_index].fifth = time;
				pkts[path_index].first = posX;
				pkts[path_index].second = posY;
				pkts[path_index].third = velX;
				pkts[path_index].fourth = velY;
				if(index<0)
					pkts[path_index].flagSet = false;
				else
					pkts[path_index].flagSet = true;
			}
			// Flags the end 6 slots early (at 44 of 50), leaving room for the init calls that
			// ignore frozen.
			if(path_index>=num-6) endPath = true;
		}
	
		else {
			path_index ++;
			pkts[path_index].fifth = time;
			pkts[path_index].first = posX;
			pkts[path_index].second = posY;
			pkts[path_index].third = velX;
			pkts[path_index].fourth = velY;
			if(index<0)
				pkts[path_index].flagSet = false;
			else
				pkts[path_index].flagSet = true;
		}
	}
}
