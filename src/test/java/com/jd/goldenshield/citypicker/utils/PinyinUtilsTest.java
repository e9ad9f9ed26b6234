/*
 * getFirstLetter turns a city's pinyin key into its index header. A leading letter gives that
 * letter upper-cased. A leading "1" gives the popular-cities header. Anything else, including
 * Chinese text, the empty string and null, gives the location header.
 */
package com.jd.goldenshield.citypicker.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {
    @Test
    public void indexHeaders() {
        assertEquals("Y", PinyinUtils.getFirstLetter("yantai"));
        assertEquals("热门", PinyinUtils.getFirstLetter("1hot"));
        assertEquals("定位", PinyinUtils.getFirstLetter("0"));
        assertEquals("定位", PinyinUtils.getFirstLetter("烟台"));
        assertEquals("定位", PinyinUtils.getFirstLetter(""));
        assertEquals("定位", PinyinUtils.getFirstLetter(null));
    }
}
