/*
 * Shows one native ad for a configurable entrance id, with requests and results carried over an
 * event bus. showCachedAd registers a load subscriber and a click subscriber, then asks AdManager
 * to post a cached ad for the entrance. When a load event arrives for that entrance, the first
 * item is turned into AdData and rendered into this layout. Click events for that ad id are then
 * reported. The owner must call unregisterEventBus when the view is no longer used.
 */
package com.jb.networkspeed.function.dayreport.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdCacheManager;
import unnamed.AdManager;
import unnamed.AdDataFactory;
import unnamed.AdData;
import unnamed.AdItem;
import unnamed.AdUtils;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.EventCallback;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;

public class FlowTodayAdView extends FrameLayout {

    /**
     * Holds the ad currently shown, and stays null until a load event delivers at least one item.
     * While it is null, the click subscriber ignores every event.
     */
    private AdData adData;

    private View adContainer;
    private ImageView coverImage;
    private TextView titleView;
    private TextView descView;
    private TextView downloadButton;
    private OnAdLoadedListener adLoadedListener;
    /**
     * Used both for the cache lookup and to filter load events, so set it with setAdEntrance
     * before calling showCachedAd.
     */
    private int adEntrance = 108;

    public FlowTodayAdView(@NonNull Context context) {
        super(context);
    }

    public FlowTodayAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTodayAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowTodayAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int
        defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both subscribers are registered before anything is posted, so they can receive any event the
     * post produces. Returns true only when AdManager reported a cached ad for the entrance and
     * was asked to post it.
     */
    public boolean showCachedAd() {
        // The isRegistered checks let this method run more than once, because EventBus rejects
        // registering the same subscriber twice.
        if(!TheApplication.getEventBus().isRegistered(adClickSubscriber)) {
            TheApplication.getEventBus().register(adClickSubscriber);
        }

        if(!TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().register(adLoadSubscriber);
        }

        boolean isHasCachedAd = false;
        if (AdManager.getInstance().hasCachedAd(adEntrance)) {
            AdManager.getInstance().postCachedAd(adEntrance);
            isHasCachedAd = true;
        }
        return isHasCachedAd;
    }

    public void setAdEntrance(int pAdEntrance){
        adEntrance = pAdEntrance;
    }

    /**
     * The bus keeps references to both subscribers, and through them to this view, until they are
     * unregistered here.
     */
    @CallSuper
    public void unregisterEventBus() {
        if(TheApplication.getEventBus().isRegistered(adClickSubscriber)) {
            TheApplication.getEventBus().unregister(adClickSubscriber);
        }

        if(TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().unregister(adLoadSubscriber);
        }
    }

    private final EventCallback<AdClickEvent> adClickSubscriber = new EventCallback<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // Clicks are matched by ad id, so click events for other ads on the same bus do
            // nothing here.
            if(adData != null && adData.getAdId() == event.getAdId()) {
                AdUtils.uploadAdClick(TheApplication.getAppContext(), adData);
                logAdClick("9");
            }
        }
    };

    private final EventCallback<AdLoadEvent> adLoadSubscriber = new EventCallback<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int entrance = event.getEntrance();
            // Events for other entrances are ignored, and the subscriber stays registered for a
            // later match.
            if(entrance == adEntrance) {
                if(EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<AdItem> rList = event.getAdItems();
                AdModuleInfoBean bean = event.getModuleInfoBean();
                // Delivery and consumption are reported even when the item list is null or empty.
                // In that case nothing is rendered, and only the first item of a non-empty list is
                // used.
                AdManager.getInstance().onAdDelivered(entrance);

                if (rList != null && rList.size() > 0) {
                    adData = AdDataFactory.create(rList.get(0), bean);
                    renderAd(adData);
                }
                AdCacheManager.getInstance().onAdConsumed(bean);
            }
        }
    };


    /**
     * Only Facebook native ads are rendered. For any other type, nothing is added, nothing is
     * logged and the listener is not called.
     */
    private void renderAd(AdData adData) {
        if ( adData == null ) {
            return;
        }

        // The view is made fully transparent, and nothing in this class restores alpha, so whoever
        // displays it has to, for example from onAdLoaded.
        setAlpha(0);
        LayoutInflater inflater = LayoutInflater.from(TheApplication.getAppContext());
        if( adData.isFacebookNativeAd() ) {
            FrameLayout root = (FrameLayout) inflater.inflate(R.layout.layout_flow_today_default_ad, this, false);

            ImageView adChoiceDefault = (ImageView) root.findViewById(R.id.iv_ad_choice);
            if(adChoiceDefault != null) {
                adChoiceDefault.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstallTime.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                    }
                });
            }

            adContainer = root.findViewById(R.id.ad_container);
            coverImage = (ImageView) root.findViewById(R.id.iv_ad_cover);
            titleView = (TextView) root.findViewById(R.id.tv_ad_title);
            descView = (TextView) root.findViewById(R.id.tv_ad_desc);
            downloadButton = (TextView) root.findViewById(R.id.btn_ad_download);


            // Inflating with attachToRoot false means the root is added only here, after its child
            // views have been looked up. Each rendered ad adds a further root.
            addView(root);
            downloadButton.setText(getResources().getString(R.string.ad_install_now));

            Context context = TheApplication.getAppContext();
            AdUtils.bindTitle(adData, titleView);
            AdUtils.bindDescription(adData, descView);
            AdUtils.loadCover(context, adData, coverImage);
            AdUtils.prepareAd(adData);
            // The container, cover, description, title and button are all registered as click
            // targets for the ad object.
            AdUtils.registerClickViews(context, adData, adData.getAdObject(), adContainer, coverImage, descView, titleView, downloadButton);
            AdUtils.uploadAdShow(TheApplication.getAppContext(), adData);

            logAdShow("9");
            // The listener runs last, after the show has been uploaded and logged. A listener set
            // after this point is not told about this ad.
            if (adLoadedListener != null) {
                adLoadedListener.onAdLoaded();
            }
        }

    }

    public void setOnAdLoadedListener(OnAdLoadedListener pListener){
        adLoadedListener = pListener;
    }

    public static interface OnAdLoadedListener {
        public void onAdLoaded();
    }


    /**
     * Reports an "ad show" statistic tagged with the given entrance string.
     */
    private void logAdShow(String pEntrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        bean.entrance = pEntrance;
        StatisticsReporter.report(bean);
    }

    /**
     * Reports an "ad click" statistic tagged with the given entrance string.
     */
    private void logAdClick(String pEntrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_click";
        bean.entrance = pEntrance;
        StatisticsReporter.report(bean);
    }
}
