/*
 * Groups the three roles of the notification page: NotificationFragment implements View2,
 * NotificationPresenter implements Presenter and NotificationModel implements Model. The presenter
 * is bound through attachView, renders the view from model data and forwards user actions to the
 * model until detachView.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import java.util.List;

import unnamed.AdData;
import unnamed.NotificationItem;

public class NotificationContract {

    interface View2 {

        void showNotifications(List<NotificationItem> notifications);
        void showAd(AdData ad);
        void showGuide();
        void showList();
        void openNotificationSettings();

    }

    interface Presenter {
        void attachView(View2 view, Model model);
        void refreshView();

        void onEnableClicked();
        void detachView();

        void clearAll();

        void removeNotification(int position);

        void releaseAd();
    }


    interface Model {

        List<NotificationItem> getNotifications();
        boolean isFunctionEnabled();
        void setFunctionEnabled(boolean enabled);

        void dismiss(int position);
        void clearAllNotifications();
    }
}
