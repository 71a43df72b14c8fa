package com.ralvevan.android.hzb.util.pinyin;

/**
 * Something UserSorter can place under a letter: the first character of this text decides it.
 */
public interface Pinyinizable {

    String getPinyinizableText();
}
