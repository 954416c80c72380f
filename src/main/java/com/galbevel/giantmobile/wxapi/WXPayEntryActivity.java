/*
 * Subclasses WXPayEntryBaseActivity unchanged, so the activity exists under this package.
 */
package com.galbevel.giantmobile.wxapi;

import com.quadania.websdk.payment.wxapi.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
