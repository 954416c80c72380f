/*
 * Plugin loaded through the native channel: it configures a social share SDK and opens share
 * panels for the Unity game, reporting each outcome back through the managed proxy. connect must
 * come before init or any share, because both use managedProxy. Platforms travel as indexes into
 * platformlist, and getPlatform maps a result back to the same index, so that array's order is the
 * contract with the caller. Images may be a URL, an assets path, a drawable under res, or a file
 * path, and parseShareImage turns each into a share image.
 */
package com.galbevel.umshare;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galbevel.service.nativechannel.IManagedProxy;
import com.galbevel.service.nativechannel.INativeProxy;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class AndroidUMShareWrapper implements INativeProxy {

	//用于回调同步C#函数
	private IManagedProxy managedProxy = null;
	/**
	 * Index order is shared with the caller: 0 is SINA, 1 WEIXIN, and so on up to 6 for TWITTER.
	 * Reordering entries changes what each number means on both sides.
	 */
	private static SHARE_MEDIA[] platformlist = {
			SHARE_MEDIA.SINA,
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE,
			SHARE_MEDIA.FACEBOOK,
			SHARE_MEDIA.TWITTER };
	/**
	 * One default panel configuration, reused for every share.
	 */
	private ShareBoardConfig config = new ShareBoardConfig();

	@Override
	public void connect(IManagedProxy proxy) {
		// Set by ManagedProxy during its construction, before the channel can invoke any other
		// method here.
		managedProxy = proxy;
	}
	
    /* 初始化SDK ， * 管理后台获取的key值   是否支持调试  */
	public void init(String key, Boolean debug) {
		// Unity's current activity; init uses it to reach the application and the manifest
		// meta-data.
		final Activity activity = UnityPlayer.currentActivity;

		//设置sdk输出类型为unity
		Config.shareType = "u3d";
		//设置appkey
		UMShareAPI.init(activity.getApplication(), key);

		//设置调试
		Config.DEBUG = debug;

		// App keys and secrets come from manifest meta-data; a missing entry throws, which skips
		// the remaining platforms, and in every case the finally block still reports _OnInit.
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
    		//设置新浪微博
			String sinaKey = info.metaData.get("UM_SINA_KEY").toString();
			String sinaSecret = info.metaData.get("UM_SINA_SECRET").toString();
	        PlatformConfig.setSinaWeibo(sinaKey, sinaSecret, "");
	        //设置微信
			String weChatKey = info.metaData.get("UM_WECHAT_KEY").toString();
			String weChatSecret = info.metaData.get("UM_WECHAT_SECRET").toString();
	        PlatformConfig.setWeixin(weChatKey, weChatSecret);
	        //设置qq
			String qqKey = info.metaData.get("UM_QQ_KEY").toString();
			String qqSecret = info.metaData.get("UM_QQ_SECRET").toString();
	        PlatformConfig.setQQZone(qqKey, qqSecret);
	    } catch (Exception e) {
	        Log.e(e.getMessage());
	    } finally {
	    	//回调
			managedProxy.call("_OnInit");
	    }
	}

	/**
	 * 通用，自绘分享面板
	 * @param plateforms   平台列表，如：new JSONArray("[0,1,2,3]");
	 */
	public void openShare( JSONArray plateforms,String content , String iconpath ,  String title , String targetUrl ){

		final Activity activity = UnityPlayer.currentActivity;

		// Each entry is an index into platformlist, so [1,3] shows WEIXIN and QQ; an entry that
		// cannot be read is logged and leaves null in its slot.
		SHARE_MEDIA[]  displayList = new  SHARE_MEDIA[plateforms.length()]; //转Array
		for(int i = 0; i< plateforms.length(); i++ ){
			try {
				displayList[i] = platformlist[ plateforms.getInt(i) ];
			} catch (Exception e) {
				Log.e(e.getMessage());
			}
		}


		ShareAction action = new ShareAction(activity);

		// With no target URL the text and image are shared directly; otherwise they become a web
		// card carrying the URL, title, description and thumbnail.
		if( TextUtils.isEmpty(targetUrl)){
			//纯发图
			action.setDisplayList(displayList).withText(content).withMedia(parseShareImage(iconpath))
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.e("share success!");
							// Results go back as platform index, code and message: 200 for
							// success, -1 with the error text, 0 for cancel.
							managedProxy.call("_OnShare", getPlatform(share_media), 200, "success");
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.e("share error!");
							managedProxy.call("_OnShare", getPlatform(share_media), -1, throwable.getMessage());
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.e("share cancel!");
							managedProxy.call("_OnShare", getPlatform(share_media), 0, "cancel");
						}
					}).open(config);
		}else{
			//发链接
			UMWeb web = new UMWeb(targetUrl);
			web.setTitle(title);
			web.setThumb( parseShareImage(iconpath) );
			web.setDescription(content);
			action.setDisplayList(displayList).withText(content).withMedia(web)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.e("share success!");
							managedProxy.call("_OnShare", getPlatform(share_media), 200, "success");
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.e("share error!");
							managedProxy.call("_OnShare", getPlatform(share_media), -1, throwable.getMessage());
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.e("share cancel!");
							managedProxy.call("_OnShare", getPlatform(share_media), 0, "cancel");
						}
					}).open(config);
		}

	}

	/**
	 * Works like openShare, but the panel lists only the single platform given by its index.
	 */
	public void shareTo( Integer platform,String content , String iconpath ,  String title , String targetUrl ){
		final Activity activity = UnityPlayer.currentActivity;

		ShareAction action = new ShareAction(activity);

		if( TextUtils.isEmpty(targetUrl)){
			//纯发图
			action.setDisplayList(platformlist[ platform ]).withText(content).withMedia(parseShareImage(iconpath))
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.e("share success!");
							managedProxy.call("_OnShare", getPlatform(share_media), 200, "success");
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.e("share error!");
							managedProxy.call("_OnShare", getPlatform(share_media), -1, throwable.getMessage());
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.e("share cancel!");
							managedProxy.call("_OnShare", getPlatform(share_media), 0, "cancel");
						}
					}).open(config);
		}else{
			//发链接
			UMWeb web = new UMWeb(targetUrl);
			web.setTitle(title);
			web.setThumb( parseShareImage(iconpath) );
			web.setDescription(content);
			action.setDisplayList(platformlist[ platform ]).withText(content).withMedia(web)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {

						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.e("share success!");
							managedProxy.call("_OnShare", getPlatform(share_media), 200, "success");
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.e("share error!");
							managedProxy.call("_OnShare", getPlatform(share_media), -1, throwable.getMessage());
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.e("share cancel!");
							managedProxy.call("_OnShare", getPlatform(share_media), 0, "cancel");
						}
					}).open(config);
		}
	}

	//根据链接或路径加载图片
	private static UMImage parseShareImage(String path)
	{
		// Stays null when the path is empty or the image cannot be loaded, and callers pass it on
		// as it is.
		UMImage image = null;

		final Activity activity = UnityPlayer.currentActivity;
	    if (!TextUtils.isEmpty(path))
		{
	    	// Prefixes are checked in this order: "http" (which also matches https) means a remote
	    	// image, "assets/" and "res/" mean packaged files, and anything else is treated as a
	    	// file path.
	    	if(path.startsWith("http")){ //url的方式
	    		image = new UMImage(activity, path);
			}else if( path.startsWith("assets/") ){ //assets目录
				AssetManager am = activity.getResources().getAssets();

				// The path below the assets prefix is used, so "assets/a/b.png" opens "a/b.png".
				String fileName = getFileName(path);
				if(!TextUtils.isEmpty(fileName)){
					InputStream stream = null;
					try {
						stream = am.open(fileName);
						Bitmap bmp = BitmapFactory.decodeStream(stream);
						// The stream is closed in finally whether or not decoding succeeded.
						image = new UMImage(activity, bmp);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if(stream != null) stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else if( path.startsWith("res/") ){
				String fileName = getFileName(path);
				if(!TextUtils.isEmpty(fileName)){
					// The drawable name is the part before the first dot, so "res/icon.png" looks
					// up drawable "icon"; a name with no dot, or one starting with a dot, is
					// logged and no image is made.
					int pos = fileName.indexOf(".");
					if(pos > 0){
						String drawableName = fileName.substring(0,pos);
						int id = ResContainer.getResourceId(activity, "drawable", drawableName);
						image = new UMImage(activity, id);
					}else{
						Log.e("u3d", "### \u8bf7\u68c0\u67e5\u4f60\u4f20\u9012\u7684\u56fe\u7247\u8def\u5f84 : " + path);
					}
				}
			}else{ //绝对路径
				File f = new File(path);
				// A missing file is logged and yields no image.
				if(f.exists() == false){
					Log.e("u3d", "### \u8981\u5206\u4eab\u7684\u672c\u5730\u56fe\u7247\u4e0d\u5b58\u5728");
				}else{
					image = new UMImage(activity, f);
				}
			}
		}
		return image;
	}

	/**
	 * Strips "assets/" or "res/" by cutting after the first slash; any other path gives an empty
	 * string.
	 */
	private static String getFileName(String fullname) {
		if(fullname.startsWith("assets/") || fullname.startsWith("res/")){
			return fullname.substring(fullname.indexOf('/') + 1);
		}
		return "";
	}

	/**
	 * Compares by identity against platformlist; a platform not in the list gives -1.
	 */
	private static int getPlatform(SHARE_MEDIA share){
		for (int i =0 ;i < platformlist.length ;i ++){
			if(share == platformlist[i]){
				return i;
			}
		}
		return -1;
	}
}
