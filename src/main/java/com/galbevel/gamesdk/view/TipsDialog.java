/*
 * Two-button prompt dialog. Cancel closes it, while start calls the caller-supplied
 * TipsDialogCallBack.startGame without dismissing the dialog. Taps that
 * GiantUtil.isFastDoubleClick reports as too quick are dropped before either action.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantUtil;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_cancel;
    private TextView tv_start;
    private TipsDialogCallBack tipsDialogCallBack;

    /**
     * The callback is not checked for null, so it must be non-null before start is tapped.
     */
    public TipsDialog(Context context, TipsDialogCallBack tipsDialogCallBack) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        this.tipsDialogCallBack = tipsDialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_geust_login_dialog"));
        initView();
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(ResourceUtil.getId(context, "tv_cancel"));
        tv_start = (TextView) findViewById(ResourceUtil.getId(context, "tv_start"));
        tv_cancel.setOnClickListener(this);
        tv_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            // This drops a repeated tap and guards against starting the game twice.
            return;
        }
        if (v.getId() == ResourceUtil.getId(context, "tv_cancel")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(context, "tv_start")) {
            // The dialog stays open here, so closing it is left to the callback's owner.
            tipsDialogCallBack.startGame();
        }
    }

    public interface TipsDialogCallBack {
        /**
         * Called on each accepted tap of the start button.
         */
        void startGame();
    }
}
