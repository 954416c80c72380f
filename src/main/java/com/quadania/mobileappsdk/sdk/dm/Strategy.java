/*
 * An abstract base for event strategies. The constructor stores the context, game id, event type,
 * event data, policy type and base-data flag in protected fields that subclasses can read.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.content.Context;

public abstract class Strategy {

	protected Context ctx;
	protected String eventType;
	protected String eventdata;
	protected String gameId;
	protected int policyType;
	protected boolean isCollectBasedata;

	public Strategy(Context context, String gameId, String eventType,
			String eventdata, int policyType, boolean isCollectBasedata) {
		super();
		this.ctx = context;
		this.eventType = eventType;
		this.eventdata = eventdata;
		this.gameId = gameId;
		this.policyType = policyType;
		this.isCollectBasedata = isCollectBasedata;
	}

	/**
	 * This default body does nothing, so a subclass that does not override it handles no event.
	 */
	public void onEvent() {
	}
}
