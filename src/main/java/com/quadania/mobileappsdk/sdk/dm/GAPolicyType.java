package com.quadania.mobileappsdk.sdk.dm;

/**
 * Upload polocy type, batch or immediate
 */
public final class GAPolicyType {
	/**
	 * Write file
	 */
	public static final int GA_BATCH_UPLOAD = 1;
	
	/**
	 * Upload immediate
	 */
	public static final int GA_IMMEDIATELY_UPLOAD = 0;
}
