/*
 * Offers static helpers for account screens: an MD5 hex digest, input checks for login,
 * registration and password changes, and nested ZTLog and ZTToast classes. Each check returns
 * false at the first failed rule after telling the user, either with a short toast from ZTToast or
 * with a dialog from showDialogAlert. Both post their UI work through Activity.runOnUiThread, so
 * they can be called from any thread. ZTLog gates logcat output on a debug flag read from
 * IZTLibBase and catches any exception from that lookup.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZTGiantCommonUtils {
	public static String TAG = ZTGiantCommonUtils.class.getSimpleName();

	
	/**
	 * MD5算法
	 * @param str 要加密的字符串
	 * @return 加密后的字符串
	 */
	public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If no MD5 implementation is found, the input string is returned unchanged instead of a
        // digest.
        if (messageDigest == null) {
            return str;
        }
        byte[] byteArray = messageDigest.digest();

        StringBuilder md5StrBuff = new StringBuilder();
        for (byte aByteArray : byteArray) {
            // Each byte is masked to 0..255 and padded to two hex digits, so byte 10 gives "0a"
            // and byte -1 gives "ff". The 16-byte digest yields 32 lowercase characters.
            if (Integer.toHexString(0xFF & aByteArray).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & aByteArray));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & aByteArray));
        }

        return md5StrBuff.toString();
    }
	
	/**
	 * 登录信息验证
	 */
	public static boolean loginValidate(Activity activity, String str_username,String str_passwd) {
		// Network availability is checked before the fields, so an offline user sees the network
		// message even when the inputs are empty.
		if (!ZTDeviceUtil.netIsAvailable(activity)) {
			ZTToast.showShort(activity,"网络异常，请稍后重试(20007)");
			return false;
		}

		// The username is checked before the password, and only the first missing field is
		// reported.
		if (str_username == null || str_username.equals("")||str_username.length()<=0) {
			ZTToast.showShort(activity,"用户名不能为空");
			return false;
		}else if (str_passwd == null || str_passwd.equals("")|| str_passwd.length() <= 0) {
			ZTToast.showShort(activity,"密码不能为空");
			return false;
		}
		return true;
	}

	/**
	 * 注册信息验证
	 */
	public static boolean registValidate(Activity activity,String username,String password) {
		if (username == null || username.equals("")|| username.length() < 0) {
			ZTToast.showShort(activity,"输入帐号不能为空");
			return false;
			
		} else if (password == null || password.equals("")|| password.length() < 0) {
			ZTToast.showShort(activity,"输入密码不能为空");
			return false;
			// 对密码应作长度及格式验证
		} else {
			// The password must be 6 to 20 ASCII letters or digits: "abc123" passes, while "abc12"
			// (5 characters) and "abc_123" fail.
			Pattern patt_pass = Pattern
					.compile("^[0-9a-zA-Z]{6,20}$");
			Matcher match_pass = patt_pass.matcher(password);
			if (!match_pass.matches()) {
				ZTToast.showShort(activity,"密码格式错误，请输入数字或者字母");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 手机注册信息验证
	 * @param phoneNum 手机号
	 * @param captcha 验证码
	 */
	public static boolean registerPhoneValidate(Activity activity, String phoneNum, String captcha) {
		// As in loginValidate, the network is checked first, then the phone number, then the
		// captcha, and neither value gets a format check.
		if (!ZTDeviceUtil.netIsAvailable(activity)) {
			ZTToast.showShort(activity,"网络异常，请稍后重试(20007)");
			return false;
		}
		if (phoneNum == null || phoneNum.equals("")|| phoneNum.length() < 0) {
			ZTToast.showShort(activity,"手机号不能为空");
			return false;
		} else if (captcha == null || captcha.equals("")|| captcha.length() < 0) {
			ZTToast.showShort(activity,"验证码不能为空");
			return false;
		}
		return true;
	}

	/**
	 * 找回密码信息验证
	 * @param account 账号
	 * @param code 手机验证码
	 * @param newPwd 新密码
	 */
	public static boolean changePasswordBySMSValidate(Activity activity, String account, String code, String newPwd) {
		// Failures are reported in a dialog rather than a toast, checking the account, the code
		// and the new password in that order.
		if (account == null || account.equals("")) {
			showDialogAlert(activity, "失败", "手机号不能为空");
			return false;
		} else if (code == null || code.equals("")) {
			showDialogAlert(activity, "失败", "验证码不能为空");
			return false;
		} else if (newPwd == null || newPwd.equals("")) {
			showDialogAlert(activity, "失败", "新密码不能为空");
			return false;
			// 对密码应作长度及格式验证
		} else {
			Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			Matcher match_pass = patt_pass.matcher(newPwd);
			if (!match_pass.matches()) {
				showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
				return false;
			}
		}
		return true;
	}

	/**
	 * 修改密码信息验证
	 * @param account 账号
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 */
	public static boolean changePasswordValidate(Activity activity, String account, String oldPwd, String newPwd) {
		// Uses the same order and password rule as changePasswordBySMSValidate, with the old
		// password in the code's place. oldPwd and newPwd are never compared with each other.
		if (account == null || account.equals("")) {
			showDialogAlert(activity, "失败", "账号不能为空");
			return false;
		} else if (oldPwd == null || oldPwd.equals("")) {
			showDialogAlert(activity, "失败", "旧密码不能为空");
			return false;
		} else if (newPwd == null || newPwd.equals("")) {
			showDialogAlert(activity, "失败", "新密码不能为空");
			return false;
			// 对密码应作长度及格式验证
		} else {
			Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			Matcher match_pass = patt_pass.matcher(newPwd);
			if (!match_pass.matches()) {
				showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
				return false;
			}
		}
		return true;
	}


    /**
     * 显示AlertDialog
     * @param title 标题
     * @param msg 内容
     */
	public static void showDialogAlert(final Activity activity, final String title, final String msg) {
		// With a null activity, only a warning is logged and nothing is shown.
		if(activity==null){
			Log.w("exception","activity is null 线程id："+Thread.currentThread().getId());
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(msg);
				// The single neutral button only cancels the dialog, and no result goes back to
				// the caller.
				builder.setNeutralButton("确定", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
	}
	
	/**
	 * Every method appends the current thread id to the message, and the two-argument forms also
	 * add a prefix holding the title. Output goes to logcat under tag "giant" only when the debug
	 * flag is on, and is passed to writeLog in every case.
	 */
	public static class ZTLog {
		public static void  d(String title,String msg){
			// If the debug-flag lookup throws, the message is still written to logcat under tag
			// "exception" with a stack trace, so a logging call never throws to its caller.
			try {
				if (IZTLibBase.getInstance().getDebugMode()){
					// Both d methods log at warn level, not debug.
					Log.w("giant", "调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
				}
				writeLog("调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
			} catch (Exception e) {
				Log.w("exception",msg+" 线程id："+Thread.currentThread().getId());
				e.printStackTrace();
			}
		}

		public static void  d(String msg){
			try {
				if (IZTLibBase.getInstance().getDebugMode()){
					Log.w("giant", msg+" 线程id："+Thread.currentThread().getId());
				}
				writeLog("调用 -- "+msg+" 线程id："+Thread.currentThread().getId());
			} catch (Exception e) {
				Log.w("exception",msg+" 线程id："+Thread.currentThread().getId());
				e.printStackTrace();
			}
		}

		public static void  i(String title,String msg){
            try {
                if (IZTLibBase.getInstance().getDebugMode()){
                    Log.i("giant", "调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
                }
                writeLog("调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
            } catch (Exception e) {
                Log.w("exception",msg+" 线程id："+Thread.currentThread().getId());
                e.printStackTrace();
            }
        }

        public static void  e(String title,String msg){
            try {
                if (IZTLibBase.getInstance().getDebugMode()){
                    Log.e("giant", "调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
                }
                writeLog("调用方法【"+title+"】-- "+msg+" 线程id："+Thread.currentThread().getId());
            } catch (Exception e) {
                Log.w("exception",msg+" 线程id："+Thread.currentThread().getId());
                e.printStackTrace();
            }
        }

		private static void  writeLog(String log){
		}
	}

	/**
	 * Both methods drop the call with a warning when the activity is null. Otherwise they post the
	 * toast to the UI thread, because a Toast needs a looper thread to be created.
	 */
	public static class ZTToast{

		public static void showLong(final Activity activity, final String message) {
			if(activity==null){
				Log.w("exception","activity is null 线程id："+Thread.currentThread().getId());
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}

		public static void showShort(final Activity activity, final String message) {
			if(activity==null){
				Log.w("exception","activity is null 线程id："+Thread.currentThread().getId());
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
}
