/*
 * Passes each step of showing an AdData straight to AdUtils with the same arguments and adds no
 * logic of its own. Five steps go under other names: bindIcon and bindCover call loadIcon and
 * loadCover, onAdBound calls onAdShow, uploadClick calls onAdClick, and destroy calls release.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The boost result screen's names for the AdUtils steps. onAdBound reports the show once the
 * views are bound; uploadClick reports a click on the shown ad.
 */
public class AdBinder {

    public static void bindTitle(AdData ad, TextView view) {
        AdUtils.bindTitle(ad, view);
    }

    public static void bindDescription(AdData ad, TextView view) {
        AdUtils.bindDescription(ad, view);
    }

    public static void bindCallToAction(AdData ad, TextView view) {
        AdUtils.bindCallToAction(ad, view);
    }

    /**
     * Unlike the text bindings, the image steps also hand AdUtils a Context.
     */
    public static void bindIcon(Context context, AdData ad, ImageView view) {
        AdUtils.loadIcon(context, ad, view);
    }

    public static void bindCover(Context context, AdData ad, ImageView view) {
        AdUtils.loadCover(context, ad, view);
    }

    public static void prepare(AdData ad) {
        AdUtils.prepare(ad);
    }

    /**
     * The views arrive as one varargs array and are passed on as that array, so any number of
     * them, including none, may be given.
     */
    public static void registerViews(Context context, AdData ad, Object adSource, View... views) {
        AdUtils.registerViews(context, ad, adSource, views);
    }

    public static void onAdBound(Context context, AdData ad) {
        AdUtils.onAdShow(context, ad);
    }

    public static void uploadClick(Context context, AdData ad) {
        AdUtils.onAdClick(context, ad);
    }

    public static void destroy(AdData ad) {
        AdUtils.release(ad);
    }
}
