package unnamed;

/**
 * One point of a ball's recorded path: its position and velocity at a time, and whether it was
 * pocketed by then.
 */
public final class TimingRecord {

	public long    posX;
	public long    posY;
	public long    velX;
	public long    velY;
	public long    time;
	public boolean pocketed = false;

}
