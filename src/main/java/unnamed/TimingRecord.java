package unnamed;

/**
 * A plain holder of five long values and a flag that starts false.
 */
public final class TimingRecord {

	public long    first;
	public long    second;
	public long    third;
	public long    fourth;
	public long    fifth;
	public boolean flagSet = false;

}
