package com.jd.goldenshield.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The vehicle list's JSON values keep only their expected types (a JSON false means "no preset"). */
public class VechileBeanTest {
    @Test
    public void keepsIntegersAndStringsOnly() {
        VechileBean bean = new VechileBean(1, "鲁F12345", "92#", "汽油", 300, 7, 2);
        assertEquals("鲁F12345", bean.toString());
        assertEquals(1, bean.getOil_categ());
        assertEquals("92#", bean.getOil_model_name());
        bean = new VechileBean("1", false, false, false, 300L, null, "2");
        assertNull(bean.toString());
        assertEquals(0, bean.getOil_categ());
        assertNull(bean.getOil_model_name());
    }
}
