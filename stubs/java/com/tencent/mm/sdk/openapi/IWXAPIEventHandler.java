// Stand-in for the WeChat SDK's IWXAPIEventHandler: what WXPayEntryBaseActivity is handed the pay result through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
