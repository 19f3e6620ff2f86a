/*
 * Adapts a bottom-tab title and its two icon ids to the FlycoTabLayout CustomTabEntity interface,
 * which the tab bar reads through the three getters.
 */
package com.symezo.subjectone.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A bottom tab: title with its unselected and selected icons.
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int unselectedIcon;
    private int selectedIcon;

    /**
     * The unselected icon comes before the selected one here, the reverse of the getter order, so
     * swapped arguments would swap the icons without any error.
     */
    public TabEntity(String title, int unselectedIcon, int selectedIcon) {
        this.title = title;
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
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
