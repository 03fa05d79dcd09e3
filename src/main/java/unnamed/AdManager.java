package unnamed;

import android.content.Context;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads ads by module id through the ad SDK, one load per module at a time. Every load ends in an
 * AdLoadEvent on the event bus: with the delivered ads, or with no items when the SDK found none.
 * A result with ads is also cached until a screen says it has taken it (onLoaded and its other
 * names), so a screen opened later can have it posted again (loadCache).
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private static AdManager instance;

    private Context context;
    private final Set<Integer> loading = new HashSet<Integer>();
    private final Map<Integer, AdLoadEvent> cache = new HashMap<Integer, AdLoadEvent>();

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** True when a load for the module may start, that is, none is running. */
    public synchronized boolean isEnabled(int moduleId) {
        return !loading.contains(moduleId);
    }

    public boolean isAdEnabled(int moduleId) {
        return isEnabled(moduleId);
    }

    public boolean canRequest(int moduleId) {
        return isEnabled(moduleId);
    }

    /**
     * Asks the SDK for count ads of the module, unless a load of it is running. The answer comes
     * later, on the main thread, as an AdLoadEvent.
     */
    public void loadAd(final int moduleId, int count, MoPubAdConfig moPubAdConfig, boolean useCache) {
        synchronized (this) {
            if (loading.contains(moduleId)) {
                return;
            }
            loading.add(moduleId);
        }
        AdSdkApi.loadAd(context, moduleId, count, moPubAdConfig, useCache, new AdSdkApi.AdListener() {
            @Override
            public void onAdLoaded(AdModuleInfoBean moduleInfo) {
                ArrayList<AdItem> items = new ArrayList<AdItem>();
                for (Object adObject : moduleInfo.getAdObjects()) {
                    items.add(new AdItem(adObject, false));
                }
                AdLoadEvent event = new AdLoadEvent(moduleId, items, moduleInfo);
                synchronized (AdManager.this) {
                    loading.remove(moduleId);
                    if (!items.isEmpty()) {
                        cache.put(moduleId, event);
                    }
                }
                Logger.d(TAG, "module " + moduleId + ": " + items.size() + " ad(s)");
                EventBus.getDefault().post(event);
            }

            @Override
            public void onAdFailed(int failedModuleId, int errorCode) {
                synchronized (AdManager.this) {
                    loading.remove(moduleId);
                }
                Logger.d(TAG, "module " + moduleId + ": no ad (" + errorCode + ")");
                EventBus.getDefault().post(new AdLoadEvent(moduleId, new ArrayList<AdItem>(), null));
            }
        });
    }

    public void load(int moduleId, int count, MoPubAdConfig moPubAdConfig, boolean useCache) {
        loadAd(moduleId, count, moPubAdConfig, useCache);
    }

    /** Loads one ad of the module with no MoPub settings. */
    public void loadAd(int moduleId) {
        loadAd(moduleId, 1, null, true);
    }

    public void requestAd(int moduleId) {
        loadAd(moduleId);
    }

    /** True when a loaded result with ads waits in the cache for the module. */
    public synchronized boolean hasCache(int moduleId) {
        return cache.containsKey(moduleId);
    }

    public boolean hasCachedAd(int moduleId) {
        return hasCache(moduleId);
    }

    public boolean hasAdInCache(int moduleId) {
        return hasCache(moduleId);
    }

    public boolean hasAd(int moduleId) {
        return hasCache(moduleId);
    }

    public boolean isAdReady(int moduleId) {
        return hasCache(moduleId);
    }

    public boolean isLoaded(int moduleId) {
        return hasCache(moduleId);
    }

    /** Posts the module's cached result again, its ads marked as cached; nothing if none. */
    public void loadCache(int moduleId) {
        AdLoadEvent cached;
        synchronized (this) {
            cached = cache.get(moduleId);
        }
        if (cached != null) {
            ArrayList<AdItem> items = new ArrayList<AdItem>();
            for (AdItem item : cached.getAdItems()) {
                items.add(new AdItem(item.getAdObject(), true));
            }
            EventBus.getDefault().post(new AdLoadEvent(moduleId, items, cached.getModuleInfo()));
        }
    }

    public void postCachedAd(int moduleId) {
        loadCache(moduleId);
    }

    public void postAd(int moduleId) {
        loadCache(moduleId);
    }

    /** A screen has taken the module's result: its cached copy is dropped. */
    public synchronized void onLoaded(int moduleId) {
        cache.remove(moduleId);
    }

    public void onAdLoaded(int moduleId) {
        onLoaded(moduleId);
    }

    public void clearLoading(int moduleId) {
        onLoaded(moduleId);
    }

    public void markAdLoaded(int moduleId) {
        onLoaded(moduleId);
    }

    public void onAdLoadFinished(int moduleId) {
        onLoaded(moduleId);
    }

    public void onRequestFinished(int moduleId) {
        onLoaded(moduleId);
    }

    public void onAdDelivered(int moduleId) {
        onLoaded(moduleId);
    }

    public void onAdConsumed(int moduleId) {
        onLoaded(moduleId);
    }

    public void markAdUsed(int moduleId) {
        onLoaded(moduleId);
    }

    public void remove(int moduleId) {
        onLoaded(moduleId);
    }

    /** Posts the click of a shown ad as an AdClickEvent. */
    void onAdClicked(AdData adData) {
        EventBus.getDefault().post(new AdClickEvent(adData.getAdId(), adData.getModuleId(), adData.getAdObject()));
    }
}
