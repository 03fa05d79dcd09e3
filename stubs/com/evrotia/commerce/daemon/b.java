// Stand-in for the keep-alive (daemon) SDK's configuration com.evrotia.commerce.daemon.b, as
// TheApplication builds it: two processes (b.a: process name, service class, receiver class)
// and a restart policy (b.c). It only holds the values.
package com.evrotia.commerce.daemon;

public class b {

    public final a first;
    public final a second;
    public c policy;

    public b(a first, a second) {
        this.first = first;
        this.second = second;
    }

    public void a(c policy) {
        this.policy = policy;
    }

    /** One watched process: its name and the service and receiver class names it runs. */
    public static class a {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public a(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /** Restart policy: an interval and a count, as handed in. */
    public static class c {
        public final long interval;
        public final int count;

        private c(long interval, int count) {
            this.interval = interval;
            this.count = count;
        }

        public static c a(long interval, int count) {
            return new c(interval, count);
        }
    }
}
