package com.symezo.subjectone.ui.widget.sidebar;

/** An item filed under an index letter. */
public interface Indexable {
    String getIndex();
}
