// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it: every pay request is answered unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** errCode WeChat answers a pay request with: -2, the user left without paying. Only a test may set another. */
    public static int payErrCode = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            // WeChat answers by opening <app package>.wxapi.WXPayEntryActivity with the result
            @Override
            public boolean sendReq(PayReq req) {
                // The request's fields are never read here; the real SDK passes them to WeChat.
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                context.startActivity(intent.putExtra("errCode", payErrCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
