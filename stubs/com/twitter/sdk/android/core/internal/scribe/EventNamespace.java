// Stand-in for Twitter Kit (not served): only the members this app calls.
package com.twitter.sdk.android.core.internal.scribe;

/** client:page:section:component:element:action */
public class EventNamespace {
    public final String name;

    EventNamespace(String name) {
        this.name = name;
    }

    public static class Builder {
        public String client, page, section, component, element, action;

        public EventNamespace builder() {
            // Joins the parts into one string, while Twitter Kit keeps six separate fields.
            return new EventNamespace(client + ":" + page + ":" + section + ":" + component + ":" + element + ":" + action);
        }
    }
}
