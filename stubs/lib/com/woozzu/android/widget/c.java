package com.woozzu.android.widget;

import android.widget.SectionIndexer;

/**
 * Stand-in for the obfuscated section-indexer interface of the woozzu IndexableListView library
 * (com.woozzu.android.widget): the adapter of an indexable list tells its sections (getSections,
 * getPositionForSection, getSectionForPosition), as android.widget.SectionIndexer.
 */
public interface c extends SectionIndexer {
}
