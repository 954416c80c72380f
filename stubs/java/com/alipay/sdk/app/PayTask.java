// Stand-in for the Alipay SDK's pay call (PayTask.payV2): every order is answered unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus Alipay answers with: 6001, the user left without paying. Only a test may set another. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay, the order is ignored and the map holds only resultStatus.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
