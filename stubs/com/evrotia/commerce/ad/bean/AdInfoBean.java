// Stand-in for the ad SDK's AdInfoBean, its own (house) ad: only the score the fake full screen
// shows. The stand-in SDK never delivers one, so nothing makes an instance.
package com.evrotia.commerce.ad.bean;

public abstract class AdInfoBean {

    public abstract String getScore();
}
