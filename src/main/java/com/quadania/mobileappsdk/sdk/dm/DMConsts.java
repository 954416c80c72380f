/*
 * Holds the server base URL, the path suffixes for single and batch uploads, and the
 * shared-preference key names used by the data collector.
 */
package com.quadania.mobileappsdk.sdk.dm;

/**
 * Constant class
 */
public class DMConsts {
	
	/**
	 * Not final, so it can be reassigned at runtime; each upload reads it when building its URL.
	 */
	public static String BASE_URL="https://beacon.stats.example";

		
	public static final class StatSPKey{
		public static final String DM_APPUNID = "appunid";
		public static final String DM_CPU = "dm_cpu";
		public static final String DM_UA = "dm_useragent";
		public static final String DM_START_KEY = "appunid";
		public static final String DM_MEMTOTAL = "dm_momtotal";
	}
	
	public static final class Stat{
		
		public static final String SINGLE_UPLAOD = "/data/collect";
		public static final String BATCH_UPLAOD = "/data/multiCollect";
	}


}
