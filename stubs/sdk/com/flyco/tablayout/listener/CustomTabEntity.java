/*
 * Stand-in for FlycoTabLayout's tab entry (com.flyco.tablayout). The served FlycoTabLayout 3.0.0
 * is built on AndroidX and cannot take the app's support-library Fragments, so the tab bar is a
 * stand-in; written from the app's callers (SimpleTabEntity, MainTabActivity), not from the
 * library's source.
 */
package com.flyco.tablayout.listener;

/**
 * Title and the two icons (drawable ids) of one tab.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
