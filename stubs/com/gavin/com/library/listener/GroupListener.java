// Stand-in for StickyDecoration (gavin, not served on Maven Central): names the group an adapter position belongs to.
package com.gavin.com.library.listener;

/**
 * Gives the group of each adapter position.
 */
public interface GroupListener {

    /** The group name of {@code position}, or null for no group (no header). */
    String getGroupName(int position);
}
