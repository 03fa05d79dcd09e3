// Stand-in for the MoPub SDK's MoPubErrorCode: the reason a banner reports to onBannerFailed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
