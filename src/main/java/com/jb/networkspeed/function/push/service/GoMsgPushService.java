package com.jb.networkspeed.function.push.service;

import android.content.Context;

import io.wecloud.message.ClientService;

import unnamed.PushMessage;

/**
 * Push client service whose overrides are all empty, so every callback delivered by the
 * ClientService base is ignored here.
 */
public class GoMsgPushService extends ClientService {

    @Override
    protected void a(Context context, int code) {
        // nothing to do
    }

    @Override
    protected void a(Context context, String text) {
        // nothing to do
    }

    @Override
    protected void a() {
        // nothing to do
    }

    @Override
    protected void b() {
        // nothing to do
    }

    @Override
    public void a(Context context, long messageId, String title, String content, String extra, int type, String data, int flag) {
        // nothing to do
    }

    @Override
    protected void a(PushMessage message) {
        // nothing to do
    }
}
