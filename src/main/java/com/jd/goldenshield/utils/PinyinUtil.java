/*
 * Expands a string into every full-pinyin spelling it could have, in lowercase and without tones,
 * using pinyin4j. Each character's readings are joined to every prefix built so far. The result is
 * therefore the cartesian product of all the readings.
 */
package com.jd.goldenshield.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

public class PinyinUtil {

    /**
     * 字符串的全拼；多音字的每种读音都组合进去，非汉字原样保留
     */
    public static Set<String> getPinYinSet(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        Set<String> result = new LinkedHashSet<String>();
        // Starts with one empty prefix, so a null or empty source returns a set holding only "".
        result.add("");
        if (src == null) {
            return result;
        }
        for (char c : src.toCharArray()) {
            // A LinkedHashSet keeps the library's order and drops readings that differ only by
            // tone, since those collapse once tones are removed.
            Set<String> readings = new LinkedHashSet<String>();
            try {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // Null for characters the library has no reading for, such as Latin letters and
                // digits; these are kept as the character itself.
                if (pinyins != null) {
                    for (String pinyin : pinyins) {
                        readings.add(pinyin);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings.isEmpty()) {
                readings.add(String.valueOf(c));
            }
            // For example, a first character read a or b followed by one read c gives {ac, bc};
            // the set size multiplies by each character's reading count.
            Set<String> next = new LinkedHashSet<String>();
            for (String prefix : result) {
                for (String reading : readings) {
                    next.add(prefix + reading);
                }
            }
            result = next;
        }
        return result;
    }
}
