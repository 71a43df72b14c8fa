package com.ralvevan.android.hzb.util.pinyin;

/**
 * Something UserSorter can place under a letter: the first letter of this text's pinyin decides it.
 */
public interface Pinyinizable {

    String getPinyinizableText();
}
