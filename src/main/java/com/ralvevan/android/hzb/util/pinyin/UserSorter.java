package com.ralvevan.android.hzb.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the letter-grouped list of IndexedUserAdapter: a letter row, then the users under it,
 * letters A to Z and then '#'. A text is placed and sorted by its pinyin (Chinese characters in
 * their first reading, anything else as it is): under its first letter upper-cased, or under '#'
 * when that is no ASCII letter.
 */
public class UserSorter {

    public static final char OTHER_LETTER = '#';

    private static final Comparator<Pinyinizable> textComparator = new Comparator<Pinyinizable>() {
        @Override
        public int compare(Pinyinizable lhs, Pinyinizable rhs) {
            return getPinyin(lhs).compareToIgnoreCase(getPinyin(rhs));
        }
    };

    public static class SortedUserItem {

        private final char letter;
        private final Object object;

        SortedUserItem(char letter, Object object) {
            this.letter = letter;
            this.object = object;
        }

        public boolean isLetterItem() {
            return object == null;
        }

        public String getLetter() {
            return String.valueOf(letter);
        }

        /**
         * The item given to buildSortedList; null for a letter row.
         */
        public Object getObject() {
            return object;
        }
    }

    static String getText(Pinyinizable item) {
        String text = item.getPinyinizableText();
        return text == null ? "" : text.trim();
    }

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    static String getPinyin(Pinyinizable item) {
        String text = getText(item);
        StringBuilder pinyin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                com.c.a.g.d.w(e);
            }
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }

    public static char getLetter(Pinyinizable item) {
        String text = getPinyin(item);
        if (text.length() > 0) {
            char c = Character.toUpperCase(text.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c;
            }
        }
        return OTHER_LETTER;
    }

    /**
     * Fills letterPositions with the position of each present letter's row.
     */
    public static List<SortedUserItem> buildSortedList(List<? extends Pinyinizable> items,
                                                       Map<Character, Integer> letterPositions) {
        // '#' sorts before 'A' as a char, so it is kept aside and added last.
        Map<Character, List<Pinyinizable>> groups = new TreeMap<>();
        List<Pinyinizable> others = new ArrayList<>();
        if (items != null) {
            for (Pinyinizable item : items) {
                char letter = getLetter(item);
                List<Pinyinizable> group = letter == OTHER_LETTER ? others : groups.get(letter);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(letter, group);
                }
                group.add(item);
            }
        }

        List<SortedUserItem> result = new ArrayList<>();
        for (Map.Entry<Character, List<Pinyinizable>> entry : groups.entrySet()) {
            addGroup(result, entry.getKey(), entry.getValue(), letterPositions);
        }
        if (!others.isEmpty()) {
            addGroup(result, OTHER_LETTER, others, letterPositions);
        }
        return result;
    }

    private static void addGroup(List<SortedUserItem> result, char letter, List<Pinyinizable> group,
                                 Map<Character, Integer> letterPositions) {
        Collections.sort(group, textComparator);
        letterPositions.put(letter, result.size());
        result.add(new SortedUserItem(letter, null));
        for (Pinyinizable item : group) {
            result.add(new SortedUserItem(letter, item));
        }
    }
}
