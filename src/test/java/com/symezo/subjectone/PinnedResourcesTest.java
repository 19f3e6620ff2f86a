package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric ids in the code reach the resources the build pins to them (anim sits at type 0x01). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {
    @Test
    public void numericIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("anim/slide_left_in", res.getResourceTypeName(2130772020) + "/" + res.getResourceEntryName(2130772020));
        assertEquals("取消", res.getString(2131689544));
        assertEquals("layout/view_common_title_bar", res.getResourceTypeName(2131427455) + "/" + res.getResourceEntryName(2131427455));
    }
}
