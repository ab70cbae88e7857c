// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.internal.scribe;

/** client:page:section:component:element:action */
public class EventNamespace {
    public final String name;

    EventNamespace(String name) {
        this.name = name;
    }

    public static class Builder {
        public String a, b, c, d, e, f;

        /** builder */
        public EventNamespace a() {
            return new EventNamespace(a + ":" + b + ":" + c + ":" + d + ":" + e + ":" + f);
        }
    }
}
