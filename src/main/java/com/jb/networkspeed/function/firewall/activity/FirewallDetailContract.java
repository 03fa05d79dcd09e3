package com.jb.networkspeed.function.firewall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import unnamed.FirewallAppInfo;

/**
 * MVP contract of the firewall detail screen: the view draws the rule list and the on/off state,
 * the presenter keeps the black list and starts or stops the VPN service.
 */
public class FirewallDetailContract {

    public interface FirewallDetailView {
        void setTitleText(int resId);

        void setDescText(int resId);

        void setOpenButtonVisibility(int visibility);

        void setCloseButtonVisibility(int visibility);

        void setRootBackground(int resId);

        void setUmbrellaOpened(boolean opened);

        void setListBottomPadding(int size);

        void setListOverScrollMode(int mode);

        void updateUmbrellaPosition();

        void changeItemSelectedState(View itemView);

        void showAtLeastOneToast();

        void setListData(ArrayList<FirewallAppInfo> restrictedList, ArrayList<FirewallAppInfo> unrestrictedList);

        void performBackPressed();

        void launchActivityForResult(Intent intent, int requestCode);

        void launchActivity(Class<?> clazz);

        boolean stopServiceByClass(Class<?> clazz);
    }

    public interface FirewallDetailPresenter {
        void handleIntent(Intent intent);

        void onResume();

        void onPause();

        void onDestroy();

        /**
         * @param systemBack true for the system back key, false for the title's back button
         */
        void onBack(boolean systemBack);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onOpenClick();

        void onCloseClick();

        void onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition);

        void onCloseSystemDialogs();
    }
}
