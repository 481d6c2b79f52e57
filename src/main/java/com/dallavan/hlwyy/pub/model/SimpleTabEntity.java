/*
 * Holds a tab's title and two int icon values given at construction and returns them unchanged
 * through the CustomTabEntity getters, so a tab layout can draw each tab in its selected or
 * unselected state.
 */
package com.dallavan.hlwyy.pub.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class SimpleTabEntity implements CustomTabEntity {
    /**
     * Neither icon value is checked or resolved here; both are passed through exactly as given.
     */
    public int selectedIcon;
    public int unselectedIcon;
    public String title;

    public SimpleTabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
