package com.bribevex.goopy.ui.smooch;

/** Protocol constants for the Big Smooch feature. */
public final class BigSmoochProtocol {
	/**
	 * Flags are single bits (1 and 2) that can be OR-ed into one state value. HITMASK_PINK is bit
	 * 4.
	 */
	private BigSmoochProtocol() {
	}

	/** capability token */
	public static final String SM_CAPS_TOKEN = "goopysm1";

	/** state message id */
	public static final int SM_STATE = 0x001;

	/** state flag: unlocked */
	public static final int SM_FLAG_UNLOCKED = 0x001;

	/** state flag: armed */
	public static final int SM_FLAG_ARMED = 1 << 1;

	/** hit mask bit for the pink hit type */
	public static final int HITMASK_PINK = 1 << 2;
}
