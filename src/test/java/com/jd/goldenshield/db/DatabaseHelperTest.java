/*
 * Fills every table the helper manages, then calls onUpgrade directly to check that each table
 * comes back empty and still usable.
 */
package com.jd.goldenshield.db;

import com.j256.ormlite.dao.Dao;
import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.bean.DbQRCodeBean;
import com.jd.goldenshield.bean.DbSearchBean;
import com.jd.goldenshield.bean.DbUserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DatabaseHelperTest extends AppTestBase {
    private final DatabaseHelper helper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());

    @Test
    public void upgradeDropsTheRowsOfEveryTable() throws Exception {
        Dao<AutoInfoBean, Integer> dao = helper.getAutoInfoBeanDao();
        dao.create(new AutoInfoBean("鲁F12345", "123456"));
        DbSearchBean search = new DbSearchBean();
        search.setName("烟台站");
        helper.getSearchDao().create(search);
        helper.getQcodeDao().create(new DbQRCodeBean());
        helper.getUserDao().create(new DbUserBean());
        // The upgrade is called by hand on the helper's own writable database, from version 4 to
        // 5.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 4, 5);
        assertEquals(0, dao.countOf());
        assertEquals(0, helper.getSearchDao().countOf());
        assertEquals(0, helper.getQcodeDao().countOf());
        assertEquals(0, helper.getUserDao().countOf());
        // A row written after the upgrade must be stored, which shows the dropped tables were
        // created again.
        dao.create(new AutoInfoBean("鲁F54321", "654321"));
        assertEquals(1, dao.countOf());
    }
}
