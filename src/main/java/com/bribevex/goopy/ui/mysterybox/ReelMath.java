package com.bribevex.goopy.ui.mysterybox;

/**
 * The reel's deceleration, as pure math.
 *
 *   - it starts before the target rather than AT it, so the reel visibly
 *     travels toward the prize;
 *   - cubic ease-out, so it starts fast and slows as it lands;
 *   - it ends with the marker centred on the target tile, exactly.
 */
public final class ReelMath
{
	/** The spin length, in milliseconds. */
	public static final int SPIN_MS = 4600;

	private ReelMath()
	{
	}

	/** Ease-out cubic: 0 at t=0, 1 at t=1, slowing as it lands. */
	public static double ease(double t)
	{
		if (t <= 0)
		{
			return 0;
		}
		if (t >= 1)
		{
			return 1;
		}
		double u = 1 - t;
		return 1 - u * u * u;
	}

	/**
	 * The reel position (in tiles) the spin begins at, for a given target:
	 * 20 tiles before the target's centre, kept between 0.5 and 4.5.
	 */
	public static double startPosition(int stopIndex)
	{
		// Examples: stopIndex 30 gives 10.5, clamped to 4.5. stopIndex 22 gives 2.5. stopIndex 3
		// gives 0.5. For stopIndex >= 0 the start is never past the end, so the reel never runs
		// backward.
		double want = stopIndex - 20 + 0.5;
		return Math.max(0.5, Math.min(want, 4.5));
	}

	/** The position the spin ends on: the target tile, centred on the marker. */
	public static double endPosition(int stopIndex)
	{
		return stopIndex + 0.5;
	}

	/**
	 * Position at the given elapsed time. From SPIN_MS on it is exactly
	 * endPosition, and it never overshoots.
	 */
	public static double position(int stopIndex, long elapsedMs)
	{
		double start = startPosition(stopIndex);
		double end = endPosition(stopIndex);
		// Returning end here avoids float drift at rest. A negative elapsed eases to 0, which
		// gives start.
		if (elapsedMs >= SPIN_MS)
		{
			return end;
		}
		double t = elapsedMs / (double) SPIN_MS;
		return start + (end - start) * ease(t);
	}

	/** Tiles per second at the given elapsed time - the derivative of position. */
	public static double speed(int stopIndex, long elapsedMs)
	{
		if (elapsedMs < 0 || elapsedMs >= SPIN_MS)
		{
			return 0;
		}
		double t = elapsedMs / (double) SPIN_MS;
		double u = 1 - t;
		// ease' = 3u^2, in units of progress; divide out the duration.
		double perMs = 3 * u * u / SPIN_MS;
		return (endPosition(stopIndex) - startPosition(stopIndex)) * perMs * 1000;
	}

	/** The tile sitting under the marker. */
	public static int tileAt(double position)
	{
		// floor, not a cast, so a position of -0.5 maps to tile -1 rather than 0.
		return (int) Math.floor(position);
	}

	/**
	 * Screen x of the centre of tile index along the strip at the given reel
	 * position. markerX is the centre of the pointer; tile i is centred at
	 * i+0.5 tile widths from 0, so fractional positions scroll sub-pixel.
	 */
	public static double tileCenterX(int index, double position, double markerX, double stride)
	{
		// Example: index 10 at position 10.5 lands exactly on markerX. Each tile of difference
		// moves it by stride.
		return markerX + (index + 0.5 - position) * stride;
	}

	/** The elapsed time that puts the spin at rest; from here position() returns the end. */
	public static long skipTo()
	{
		return SPIN_MS;
	}
}
