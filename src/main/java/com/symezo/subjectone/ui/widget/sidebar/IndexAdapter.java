package com.symezo.subjectone.ui.widget.sidebar;

/** An adapter the side index bar can look into. */
public interface IndexAdapter {
    Indexable getItem(int position);

    /** Whether position 0 is a top header rather than an item. */
    boolean isTopShow();
}
