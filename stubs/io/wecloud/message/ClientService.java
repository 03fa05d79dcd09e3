// Stand-in for the wecloud push SDK's ClientService, the service GoMsgPushService extends: the
// SDK calls these hooks (error code, client id, connected, disconnected, a notification, a
// message). No server delivers anything here, so nothing calls them.
package io.wecloud.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public abstract class ClientService extends Service {

    protected abstract void a(Context context, int code);

    protected abstract void a(Context context, String clientId);

    protected abstract void a();

    protected abstract void b();

    public abstract void a(Context context, long messageId, String title, String content,
            String extra, int type, String data, int flag);

    protected abstract void a(PushMessage message);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
