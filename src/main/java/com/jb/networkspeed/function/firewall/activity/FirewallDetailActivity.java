/*
 * Shows the firewall's on or off state and a list of apps, as the passive view of an MVP pair.
 * FirewallDetailPresenterImpl, backed by a FirewallRuleStore, drives titles, button visibility,
 * background, umbrella look and list data through the view methods. The activity forwards
 * lifecycle calls, back presses, button and row clicks, activity results and close-system-dialog
 * broadcasts to it. The nested adapter shows a restricted group and, only when it has items, an
 * unrestricted group, and keeps every group expanded. The umbrella icon is placed after the first
 * layout, so it sits just above the bottom of whichever text control is visible.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.common.ui.UmbrellaStandView;

import java.util.ArrayList;

import unnamed.FirewallAppInfo;
import unnamed.DrawableUtils;
import unnamed.AppInstallTime;
import unnamed.SpeedFormatter;

/**
 * 防火墙详情界面
 */
public class FirewallDetailActivity extends BaseActivity implements View.OnClickListener,
        FirewallDetailContract.FirewallDetailView {

    /**
     * The root frame. The presenter sets its background, and its first layout pass triggers
     * updateUmbrellaPosition.
     */
    private FrameLayout rootLayout;
    private UmbrellaStandView umbrellaView;
    private TextView titleView;
    private TextView descView;
    private TextView openButton;
    private TextView closeButton;

    private ExpandableListView ruleListView;
    private FirewallListAdapter listAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver screenDialogReceiver;

    /**
     * Created at the end of onCreate and set to null in onDestroy, which is why every callback
     * checks it for null.
     */
    private FirewallDetailContract.FirewallDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_detail);

        rootLayout = (FrameLayout) findViewById(R.id.fl_firewall_detail);
        if (null != rootLayout) {
            // The listener removes itself, so it runs only once. Before layout, view bottoms and
            // heights read as 0. Later repositioning needs a direct call to
            // updateUmbrellaPosition, which is public through the view interface.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DrawableUtils.removeOnGlobalLayoutListener(rootLayout, this);
                    // 布局完成后才能拿到控件尺寸，此时调整伞图标位置
                    updateUmbrellaPosition();
                }
            });
        }
        LinearLayout navigationLayout = (LinearLayout) findViewById(R.id.ll_title);
        // A transparent bar lets the root background set by the presenter show behind the title.
        navigationLayout.setBackgroundColor(DrawableUtils.getColor(this, R.color.transparent));
        ImageButton backButton = (ImageButton) navigationLayout.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        TextView navigationTitle = (TextView) navigationLayout.findViewById(R.id.tv_title);
        navigationTitle.setText(R.string.firewall_detail_title);

        umbrellaView = (UmbrellaStandView) findViewById(R.id.iv_firewall_detail_icon);
        titleView = (TextView) findViewById(R.id.tv_firewall_detail_title);
        if (null != titleView) {
            titleView.getPaint().setAntiAlias(true);
        }
        descView = (TextView) findViewById(R.id.tv_firewall_detail_desc);
        if (null != descView) {
            descView.getPaint().setAntiAlias(true);
        }

        openButton = (TextView) findViewById(R.id.tv_firewall_detail_open);
        if (null != openButton) {
            openButton.getPaint().setAntiAlias(true);
            openButton.setOnClickListener(this);
            // Press feedback scales the button to 90% on down and back to full size on up.
            // Returning false lets the click still reach onClick.
            openButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            openButton.setScaleX(0.9f);
                            openButton.setScaleY(0.9f);
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            openButton.setScaleX(1.0f);
                            openButton.setScaleY(1.0f);
                        }
                        break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        closeButton = (TextView) findViewById(R.id.tv_firewall_detail_close);
        if (null != closeButton) {
            closeButton.getPaint().setAntiAlias(true);
            closeButton.setOnClickListener(this);
            // Press feedback dims the close button to 70% opacity while it is held. Returning
            // false keeps the click handling.
            closeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            closeButton.setAlpha(0.7f);
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            closeButton.setAlpha(1.0f);
                        }
                        break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        ruleListView = (ExpandableListView) findViewById(R.id.el_firewall_detail_black_list);
        listAdapter = new FirewallListAdapter(this, ruleListView);
        ruleListView.setAdapter(listAdapter);

        // 屏蔽分组点击，分组保持展开
        ruleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
                return true;
            }
        });
        // 设置子列表项单击响应
        ruleListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long l) {
                if (null != presenter) {
                    presenter.onChildClick(listView, view, groupPosition, childPosition);
                }
                return true;
            }
        });

        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS at times such as a Home press. The receiver
        // passes it to the presenter.
        screenDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != presenter) {
                    presenter.onCloseSystemDialogs();
                }
            }
        };
        registerReceiver(screenDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Built after the views and adapter exist, so handleIntent can push data into them at
        // once.
        presenter = new FirewallDetailPresenterImpl(this, new FirewallRuleStore());

        Intent intent = getIntent();
        presenter.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != presenter) {
            presenter.onPause();
        }
    }

    /**
     * Nulling the receiver after unregistering keeps it from being unregistered twice. The
     * presenter is destroyed before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        if (null != screenDialogReceiver) {
            unregisterReceiver(screenDialogReceiver);
            screenDialogReceiver = null;
        }
        if (null != presenter) {
            presenter.onDestroy();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Does not call super. The presenter decides, and performBackPressed does the real back
     * action. The argument is true here and false for the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (null != presenter) {
            presenter.onBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != presenter) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setTitleText(int resId) {
        if (null != titleView) {
            titleView.setText(resId);
        }
    }

    @Override
    public void setDescText(int resId) {
        if (null != descView) {
            descView.setText(resId);
        }
    }

    @Override
    public void setOpenButtonVisibility(int visibility) {
        if (null != openButton) {
            openButton.setVisibility(visibility);
        }
    }

    @Override
    public void setCloseButtonVisibility(int visibility) {
        if (null != closeButton) {
            closeButton.setVisibility(visibility);
        }
    }

    @Override
    public void setRootBackground(int resId) {
        if (null != rootLayout) {
            rootLayout.setBackgroundResource(resId);
        }
    }

    /**
     * Open state: the "on" image at 80% scale, upright, shifted left 27.5dp. Closed state: the
     * "off" image at 90% scale, tilted 30 degrees, shifted left 18.7dp. The dp values are
     * multiplied by display density, so at density 2.0 the open shift is -55px.
     */
    @Override
    public void setUmbrellaOpened(boolean bShow) {
        if (null != umbrellaView) {
            if (bShow) {
                umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_on, true);
                umbrellaView.setScaleX(0.8f);
                umbrellaView.setScaleY(0.8f);
                umbrellaView.setRotation(0.0f);
                umbrellaView.setTranslationX(-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f, getResources().getDisplayMetrics()));
            } else {
                umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_off, false);
                umbrellaView.setScaleX(0.9f);
                umbrellaView.setScaleY(0.9f);
                umbrellaView.setRotation(30.0f);
                umbrellaView.setTranslationX(-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.7f, getResources().getDisplayMetrics()));
            }
        }
    }

    @Override
    public void setListBottomPadding(int size) {
        if (null != ruleListView) {
            ruleListView.setPadding(0, 0, 0, size);
        }
    }

    @Override
    public void setListOverScrollMode(int mode) {
        if (null != ruleListView) {
            ruleListView.setOverScrollMode(mode);
        }
    }

    /**
     * The top margin is the bottom of the close button, or of the description when the close
     * button is not VISIBLE (INVISIBLE counts too), minus the umbrella's height. This puts the
     * umbrella's bottom on that edge. Example: bottom 600px, height 200px gives a margin of 400px.
     */
    @Override
    public void updateUmbrellaPosition() {
        if (null != umbrellaView && null != closeButton && null != descView) {
            int position = 0;
            if (View.VISIBLE == closeButton.getVisibility()) {
                position = closeButton.getBottom();
            } else {
                position = descView.getBottom();
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) umbrellaView.getLayoutParams();
            position -= umbrellaView.getHeight();
            params.setMargins(0, position, 0, 0);
            umbrellaView.setLayoutParams(params);
        }
    }

    /**
     * Flips the selected state of a row's check image in place, with no adapter refresh. Rows
     * whose tag is not an ItemViewHolder, such as group rows, are ignored. item.checked is not
     * touched here, so the next rebind shows the model's flag again.
     */
    @Override
    public void changeItemSelectedState(View itemView) {
        if (null != itemView && itemView.getTag() instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) itemView.getTag();
            itemViewHolder.checkBox.setSelected(!itemViewHolder.checkBox.isSelected());
        }
    }

    @Override
    public void showAtLeastOneToast() {
        AppInstallTime.showToast(this, R.string.firewall_detail_at_least_one);
    }

    /**
     * Skipped when the list view or adapter is missing. The adapter keeps the passed lists by
     * reference.
     */
    @Override
    public void setListData(ArrayList<FirewallAppInfo> restrictedList
            , ArrayList<FirewallAppInfo> unrestrictedList) {
        if (null != ruleListView && null != listAdapter) {
            listAdapter.setData(restrictedList, unrestrictedList);
        }
    }

    /**
     * Runs the default back behaviour and bypasses the override that sends back presses to the
     * presenter.
     */
    @Override
    public void performBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void launchActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Returns stopService's result: true when a running service of that class was asked to stop.
     */
    @Override
    public boolean stopServiceByClass(Class<?> clazz) {
        return stopService(new Intent(this, clazz));
    }

    /**
     * The click is dropped when helper exists and reports a fast click on this view's id. It is
     * also dropped while there is no presenter. Ids other than the three handled ones are ignored.
     */
    @Override
    public void onClick(View v) {
        if (null == helper || !helper.isFastClick(v.getId())) {
            if (null != presenter) {
                switch (v.getId()) {
                    case R.id.iv_back: {
                        presenter.onBack(false);
                    }
                    break;
                    case R.id.tv_firewall_detail_open: {
                        presenter.onOpenClick();
                    }
                    break;
                    case R.id.tv_firewall_detail_close: {
                        presenter.onCloseClick();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stored as the tag of each group row so recycled rows skip findViewById.
     */
    private static class GroupViewHolder {
        TextView title;
    }

    /**
     * Stored as the tag of each child row. changeItemSelectedState also reads it to reach the
     * check image.
     */
    private static class ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView data;
        ImageView checkBox;
    }

    /**
     * Group 0 holds restrictedList and group 1 holds unrestrictedList. Any other position has no
     * items.
     */
    public static class FirewallListAdapter extends BaseExpandableListAdapter {

        private BaseActivity activity;

        private ArrayList<FirewallAppInfo> restrictedList;
        private ArrayList<FirewallAppInfo> unrestrictedList;
        private DisplayMetrics displayMetrics;

        private ExpandableListView listView;

        FirewallListAdapter(BaseActivity activity, ExpandableListView listView) {
            this.activity = activity;
            this.listView = listView;
            displayMetrics = activity.getResources().getDisplayMetrics();
        }

        /**
         * Multiplies by display density and truncates, so 5dp at density 1.5 gives 7.5, which
         * becomes 7px.
         */
        int dpToPx(int dp) {
            // 将dp值转换为px
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        /**
         * Goes through the overridden notifyDataSetChanged, so groups are expanded again after new
         * data.
         */
        void setData(ArrayList<FirewallAppInfo> restrictedList
                , ArrayList<FirewallAppInfo> unrestrictedList) {
            this.restrictedList = restrictedList;
            this.unrestrictedList = unrestrictedList;

            notifyDataSetChanged();
        }

        /**
         * Reuses convertView and its holder when given one. Positions other than 0 and 1 keep
         * whatever title the recycled row had.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded
                , View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_firewall_detail_list_group, parent, false);

                viewHolder = new GroupViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_group);
                viewHolder.title.getPaint().setAntiAlias(true);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            switch (groupPosition) {
                case 0:
                    viewHolder.title.setText(R.string.firewall_detail_list_restricted_group_name);
                    break;
                case 1:
                    viewHolder.title.setText(R.string.firewall_detail_list_unrestricted_group_name);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItems(groupPosition);
        }

        @Override
        public int getGroupType(int groupPosition) {
            return super.getGroupType(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition
                , boolean isLastChild, View convertView, ViewGroup parent) {
            // Sets 5dp side padding on the parent list each time a child is bound. Top padding
            // becomes 0 and the bottom padding is kept.
            int padding = dpToPx(5);
            parent.setPadding(padding, 0, padding, parent.getPaddingBottom());

            // item stays null when the list is null or childPosition is past its end. Then the row
            // is not bound and convertView is returned as passed in.
            FirewallAppInfo item = null;
            if (0 == groupPosition) {
                if (null != restrictedList && restrictedList.size() > childPosition) {
                    item = restrictedList.get(childPosition);
                }
            } else if (1 == groupPosition) {
                if (null != unrestrictedList && unrestrictedList.size() > childPosition) {
                    item = unrestrictedList.get(childPosition);
                }
            }

            if (null != item) {
                ItemViewHolder viewHolder = null;
                if (null == convertView) {
                    viewHolder = new ItemViewHolder();

                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_firewall_detail_list_item, parent, false);

                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_firewall_detail_list_item_icon);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_item_name);
                    viewHolder.name.getPaint().setAntiAlias(true);
                    viewHolder.data = (TextView) convertView.findViewById(R.id.tv_firewall_detail_list_item_data);
                    viewHolder.data.getPaint().setAntiAlias(true);
                    viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.cb_firewall_detail_list_item_checked);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ItemViewHolder) convertView.getTag();
                }

                viewHolder.name.setText(item.appName);

                // The raw backgroundData value is formatted, then placed into the background data
                // string resource.
                String data = SpeedFormatter.format(item.backgroundData);
                data = activity.getResources().getString(R.string.firewall_detail_list_item_background_data, data);
                viewHolder.data.setText(data);

                viewHolder.checkBox.setSelected(item.checked);

                PackageManager packageManager = activity.getPackageManager();
                // An app whose package is not found falls back to the default icon, so a recycled
                // row never keeps another app's icon.
                try {
                    Drawable iconDrawable = packageManager.getApplicationIcon(item.packageName);
                    viewHolder.icon.setImageDrawable(iconDrawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    viewHolder.icon.setImageResource(R.drawable.common_default_app_icon);
                }
            }

            return convertView;
        }

        @Override
        public int getChildTypeCount() {
            return super.getGroupTypeCount();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return super.getChildType(groupPosition, childPosition);
        }

        /**
         * The restricted group is always shown, even when empty. The unrestricted group appears
         * only when it has items, so 3 restricted and 0 unrestricted gives 1 group.
         */
        @Override
        public int getGroupCount() {
            return (null != unrestrictedList && unrestrictedList.size() > 0) ? 2 : 1;
        }

        /**
         * Returns 0 for a null or empty list and for any position other than 0 or 1.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            if (0 == groupPosition) {
                if (null != restrictedList && restrictedList.size() > 0) {
                    size = restrictedList.size();
                }
            } else if (1 == groupPosition) {
                if (null != unrestrictedList && unrestrictedList.size() > 0) {
                    size = unrestrictedList.size();
                }
            }

            return size;
        }

        /**
         * Returns the adapter's own list, not a copy, or null for other positions or before
         * setData.
         */
        public ArrayList<FirewallAppInfo> getGroupItems(int groupPosition) {
            ArrayList<FirewallAppInfo> items = null;
            if (0 == groupPosition) {
                items = restrictedList;
            } else if (1 == groupPosition) {
                items = unrestrictedList;
            }

            return items;
        }

        /**
         * Returns null when the position is out of range or the list is unset, with the same
         * bounds as getChildView.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            FirewallAppInfo item = null;
            if (0 == groupPosition) {
                if (null != restrictedList && restrictedList.size() > childPosition) {
                    item = restrictedList.get(childPosition);
                }
            } else if (1 == groupPosition) {
                if (null != unrestrictedList && unrestrictedList.size() > childPosition) {
                    item = unrestrictedList.get(childPosition);
                }
            }

            return item;
        }

        /**
         * Ids are just positions and shift when the data changes, which matches hasStableIds
         * returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * After each refresh every current group is expanded. Together with the consumed group
         * clicks, this keeps both groups open at all times.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            int count = getGroupCount();
            for (int i = 0; i < count; i++) {
                listView.expandGroup(i);
            }
        }
    }
}
