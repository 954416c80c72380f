/*
 * Bridges the managed game side to the IZTLibBase SDK singleton. Managed code calls init, login,
 * pay and the other methods here, which forward to IZTLibBase.getInstance(). SDK results come back
 * through a ZTListener, which relays them to the managed side by named calls such as _OnLogin and
 * _OnPay. connect must run before init, because init hands the current managedProxy to the
 * listener, which keeps its own reference. init must also run before any other method, since it
 * creates the SDK instance they all fetch.
 */
package com.galbevel.giantmobile;

import android.util.Log;

import com.galbevel.service.nativechannel.IManagedProxy;
import com.galbevel.service.nativechannel.INativeProxy;
import com.unity3d.player.UnityPlayer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.json.JSONObject;

public class AndroidGiantMobileWrapper implements INativeProxy
{
	/**
	 * Set by connect and null until then; only init reads it, when it builds the listener.
	 */
	private IManagedProxy managedProxy = null;
	
	@Override
	public void connect(IManagedProxy managedProxy) {
		this.managedProxy = managedProxy;
	}
	
	public void init(String gameId, String channelID, Boolean landScape)
	{
		// Creates the SDK instance bound to the current Unity activity, which every later
		// getInstance call here relies on.
		IZTLibBase.newInstance(UnityPlayer.currentActivity);
		IZTLibBase.getInstance()
				.initQuadaNia(gameId, channelID, landScape, new ZTListener(managedProxy));
	}

	public void loginGame(String serverID, String serverName)
	{
		// Skips the request when the SDK already reports a session, so a repeated call sends no
		// second login.
		if (!IZTLibBase.getInstance().isLogined()) {
			IZTLibBase.getInstance().loginQuadaNia(serverID, serverName, true);
		}
	}

	public Boolean isLogined(){
		return IZTLibBase.getInstance().isLogined();
	}

	public void logoutGame()
	{
		if (IZTLibBase.getInstance().isLogined()) {
			IZTLibBase.getInstance().logoutQuadania();
		}
	}

	public void switchAccount()
	{
		if (IZTLibBase.getInstance().isHasSwitchAccountQuadaNia())
			IZTLibBase.getInstance().switchAccountQuadaNia();
		
	}

	public void enterUserCenter()
	{
		if (IZTLibBase.getInstance().isHasCenterQuadaNia())
			IZTLibBase.getInstance().enterCenterQuadaNia();
	}

	public void pay(Integer amount, String productName, String moneyName, String productId, Integer productPrice, String extra, String zoneID, Integer exchangeRatio)
	{
		ZTPayInfo payInfo = new ZTPayInfo();

		payInfo.setAmount(amount);//传入用户需充值的金额数
		payInfo.setProductName(productName);//传入商品名称
		payInfo.setMoneyName(moneyName);
		payInfo.setProductId(productId);//传入商品id
		payInfo.setExtra(extra);
		payInfo.setZoneId(zoneID);
		payInfo.setExchangeRatio(exchangeRatio);

		// The outcome is not returned here; it arrives later as a what 3 callback to the listener.
		IZTLibBase.getInstance().payQuadaNia(payInfo);
	}

    public void onEvent(String userId, String eventId, String param, Integer eventTime, Boolean isAppEvent){
    	IZTLibBase.getInstance().onGAEvent(userId, eventId, param, eventTime, isAppEvent);
    }

	private class ZTListener implements IZTListener
	{
		/**
		 * Copy taken at construction, so a later connect on the outer wrapper does not reach this
		 * listener.
		 */
		private IManagedProxy managedProxy = null;
		
		public ZTListener(IManagedProxy managedProxy)
		{
			this.managedProxy = managedProxy;
		}
		/**
		 * @param what
		 * 			  1---login   3---paymentResult   4---exitResult   7---logout   8---init
		 * @param errcode
		 * 			  登录错误码：0,-----成功; 2,----平台服务器连接异常; -2,----取消登录
		 * @param json_obj
		 */
		@Override
		public void onFinished(int what, int errcode, JSONObject json_obj) {
			// Codes not listed are ignored. Error codes go to the managed side as decimal strings,
			// so -2 becomes "-2".
			switch (what) {
				case 1:
					// Only success passes the SDK's JSON payload; every failure code sends a fixed
					// message chosen by errcode instead.
					if(errcode == 0)
					{
						managedProxy.call("_OnLogin", "" + errcode, json_obj.toString());
					}
					else if (2 == errcode)
					{
						managedProxy.call("_OnLogin", "" + errcode, "平台服务器连接异常");
					}
					else if (errcode == -2)
					{
						managedProxy.call("_OnLogin", "" + errcode, "用户取消登录");
					}
					else
					{
						managedProxy.call("_OnLogin", "" + errcode, "登录失败未知错误");
					}
					break;

				case 7:
					managedProxy.call("_OnLogout");
					break;

				case 3:
					managedProxy.call("_OnPay", "" + errcode);
					break;

				case 4:
					// A successful exit result logs out any active session, and nothing is sent to
					// the managed side for this code.
					if(errcode == 0)
					{
						if (IZTLibBase.getInstance().isLogined()) {
							IZTLibBase.getInstance().logoutQuadania();
						}
					}
			
					break;
				case 8:
					// Both branches send the same _OnInit call with the code; they differ only in
					// the log line.
					if(errcode == 0)
					{
						Log.e("GiantMobileWrapper","onInitSuccess");
						managedProxy.call("_OnInit", "" + errcode);
					}
					else
					{
						Log.e("GiantMobileWrapper","onInitError");
						managedProxy.call("_OnInit", "" + errcode);
					}
					break;
			}
		}
	}
}
