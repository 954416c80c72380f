/*
 * Caches the promoter id from the shared user info; getPromoterId returns null until init has run
 * after the config was loaded.
 */
package com.quadania.mobileappsdk.common;

/**
 * 推广员 id：来自 SDK 配置的 config.promoter_id
 */
public class ZTPromoterUtils {
	private static ZTPromoterUtils instance = new ZTPromoterUtils();
	private static String promoterId;

	public static ZTPromoterUtils getInstance() {
		return instance;
	}

	public void init() {
		promoterId = IZTLibBase.getUserInfo().get("config.promoter_id");
	}

	public static String getPromoterId() {
		return promoterId;
	}
}
