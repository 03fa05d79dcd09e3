// Stand-in for the Facebook Audience Network SDK's NativeAd: the fields the app binds (title,
// body, call to action, icon, cover, star rating) and image display. The ad SDK stand-in makes
// one only from what a test hands it (AdSdkApi.deliverNext).
package com.facebook.ads;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class NativeAd {

    /** One image of an ad. */
    public static class Image {
        private final Bitmap bitmap;

        public Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /** A star rating (value out of scale). */
    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    private final String title;
    private final String body;
    private final Image icon;

    public NativeAd(String title, String body, Bitmap icon) {
        this.title = title;
        this.body = body;
        this.icon = icon == null ? null : new Image(icon);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    /** No call-to-action text was handed in; the app keeps its own button text. */
    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return icon;
    }

    /** No cover was handed in. */
    public Image getAdCoverImage() {
        return null;
    }

    /** No rating was handed in; callers fall back to their default. */
    public Rating getAdStarRating() {
        return null;
    }

    /** Shows the image in the view (the images are already in memory here). */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null && view != null) {
            view.setImageBitmap(image.bitmap);
        }
    }
}
