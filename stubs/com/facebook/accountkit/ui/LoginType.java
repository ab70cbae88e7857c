// Stand-in for Facebook Account Kit (not served): only the members this app calls.
package com.facebook.accountkit.ui;

/**
 * Only PHONE here; Account Kit also has EMAIL.
 */
public enum LoginType {
    PHONE
}
