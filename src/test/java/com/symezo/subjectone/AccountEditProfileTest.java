/*
 * Drives the profile editor end to end against the test server from AccountTestBase. A temporary
 * gallery holding one small file is named through the takephoto.dir property, and the user signs
 * in and opens the editor from 我的. Picking the gallery image must give a server head_img whose
 * bytes match the file, and the stored user_info must carry the same URL. The test then renames
 * the user in EditTextActivity and checks that the server, the personal page and the editor agree,
 * and that the name screen closes.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.EditTextActivity;
import com.symezo.subjectone.ui.activity.PersonalEditActivity;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** A new avatar from the gallery through OSS, and a new nickname, shown in 我的 and kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountEditProfileTest extends AccountTestBase {

    @Test
    public void newAvatarAndNicknameReachServerAndPersonalPage() throws Exception {
        File gallery = Files.createTempDirectory("gallery").toFile();
        // Only an exact byte-for-byte round trip through the upload is checked later, so these
        // bytes need not decode as a picture.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(new File(gallery, "me.png").toPath(), image);
        System.setProperty("takephoto.dir", gallery.getPath());
        openHome();
        final UserInfoEntity user = signIn();

        personal.getView().findViewById(R.id.container_personal_user_info).performClick();
        PersonalEditActivity edit = launchNext(PersonalEditActivity.class);
        edit.findViewById(R.id.cl_avatar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_gallery).performClick();
        // Waits until head_img begins with the server's URL plus "/h_", i.e. the upload has
        // reached the server.
        waitFor(() -> server.user(user.getUnionid()).get("head_img").toString().startsWith(server.url() + "/h_"));

        String head = (String) server.user(user.getUnionid()).get("head_img");
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        // The local user_info copy is updated after the server replies, so it is waited for on its
        // own.
        waitFor(() -> head.equals(JsonUtils.fromJson(SpUtils.getString(app, "user_info"), UserInfoEntity.class).getHeadimgurl()));

        edit.findViewById(R.id.cl_nickname_layout).performClick();
        EditTextActivity name = launchNext(EditTextActivity.class);
        ((EditText) name.findViewById(R.id.et_name)).setText("小驾");
        name.findViewById(R.id.common_titlebar).findViewById(R.id.mTvRight).performClick();
        waitFor(() -> "小驾".equals(text(personal, R.id.tv_personal_user_nickname)));

        // The server, the personal page and the editor must all show the new name.
        assertEquals("小驾", server.user(user.getUnionid()).get("name"));
        assertEquals("小驾", ((TextView) edit.findViewById(R.id.tv_nickname_text)).getText().toString());
        assertTrue(name.isFinishing());
        System.clearProperty("takephoto.dir");
    }
}
