/*
 * Shows a popup list of saved accounts, dropped below an anchor view. The adapter reads straight
 * from the list it was given, so the caller removes an entry and then calls updateAdapter to
 * redraw. Row clicks go to the listener from setOnPopItemClickListener. Each row's delete label
 * carries its row position as its tag for the click listener. The popup is focusable and closes on
 * outside touches.
 */
package com.galbevel.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.gamesdk.mvpBean.AccountBean;

import java.util.List;

/**
 * 已保存账号的下拉列表：每行是账号名和一个删除按钮，删除按钮的 tag 是行号
 */
public class PopwinSwitchAccount extends PopupWindow {

    /**
     * Marker types, so callers pass listeners under the popup's own names.
     */
    public interface OnPopItemClickListener extends AdapterView.OnItemClickListener {
    }

    public interface OnPopClickListener extends View.OnClickListener {
    }

    /**
     * The caller's list is held as is, not copied, so the caller's changes show after
     * updateAdapter.
     */
    private final List<AccountBean> beanList;
    private final BaseAdapter adapter;
    private final ListView listView;
    /**
     * Read each time a row is built, so it can be set after construction as long as that happens
     * before rows are drawn.
     */
    private OnPopClickListener onPopClickListener;

    public PopwinSwitchAccount(final Context context, List<AccountBean> beanList, int width, int height) {
        // The height argument sets each row's minimum height; the popup's own height wraps its
        // content.
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.beanList = beanList;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return PopwinSwitchAccount.this.beanList.size();
            }

            @Override
            public Object getItem(int position) {
                return PopwinSwitchAccount.this.beanList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused; every call builds a new row.
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight(height);
                TextView name = new TextView(context);
                name.setText(PopwinSwitchAccount.this.beanList.get(position).getView_name());
                name.setTextColor(Color.parseColor("#454545"));
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView delete = new TextView(context);
                delete.setText("删除");
                delete.setTextColor(Color.parseColor("#ed6d4a"));
                // The tag is the position as an Integer; after a deletion the redrawn rows get
                // fresh positions.
                delete.setTag(position);
                delete.setOnClickListener(onPopClickListener);
                row.addView(delete);
                return row;
            }
        };
        listView.setAdapter(adapter);
        setContentView(listView);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is what lets outside touches close the popup on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        onPopClickListener = listener;
    }

    /**
     * 调用方已从列表中删除该行，这里刷新显示
     */
    public void updateAdapter(int position) {
        // Redraws from the shared list as it now stands.
        adapter.notifyDataSetChanged();
    }

    public void showPop(View anchor) {
        showAsDropDown(anchor);
    }
}
