/*
 * Drives MainActivity's two drawers. Each item in the left menu closes the drawer and opens a
 * screen with its own title. The back key closes any open drawer before it finishes the activity.
 * The right menu's cache item measures the image loader's disk cache, asks for confirmation in a
 * dialog and empties it.
 */
package com.ralvabex.jiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** The left menu, and the right menu's 清理缓存. */
public class MainMenuTest extends AppTestCase {

    @Test
    public void leftMenuItemsOpenTheirScreensAndBackClosesDrawersFirst() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The left icon opens the start drawer, and the index item closes it again.
        main.findViewById(R.id.iv_left_icon).performClick();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.rl_left_index).performClick();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Items and titles pair up by index; the left icon is tapped again on each pass because
        // the previous tap closed the drawer.
        int[] items = {R.id.rl_left_szkx, R.id.rl_left_jcfc, R.id.rl_left_ztzl, R.id.rl_left_gywm};
        String[] titles = {"市直快讯", "基层风采", "专题专栏", "关于我们"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.iv_left_icon).performClick();
            main.findViewById(items[i]).performClick();
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            // startNext starts the screen this item's tap asked for, so each pass checks the title
            // of its own screen.
            Activity screen = startNext(); // 3 and 4 are NewsDetailActivity's titled ids
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.base_title_text)).getText().toString());
        }

        main.findViewById(R.id.iv_left_icon).performClick();
        main.findViewById(R.id.iv_right_icon).performClick();
        // With both drawers asked open, the first back closes the start drawer and leaves the end
        // drawer open.
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(main.isFinishing());
        // Back finishes the activity only once no drawer is open.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void clearCacheStatesTheImageCacheSizeAndEmptiesIt() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The path is appDir plus images/, under the temporary external storage that the test
        // application mounts.
        File cacheDir = new File(FileUtils.appDir + FileUtils.umlImagesDirName);
        // 清理缓存 measures the folder that the image loader caches in.
        assertEquals(cacheDir.getCanonicalFile(), ImageLoader.getInstance().getDiskCache().getDirectory().getCanonicalFile());
        // The file is made sparse: setLength gives 2 * 1024 * 1024 = 2097152 bytes without writing
        // them. The dialog shows this as 2.00MB, so its MB is 1024 * 1024 bytes.
        cacheDir.mkdirs();
        File image = new File(cacheDir, "cached-image");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength(2 * 1024 * 1024);
        }

        main.findViewById(R.id.rl_right_cache).performClick();
        idle();
        assertEquals("缓存大小为2.00MB，确定要清理缓存吗？", dialogText(R.id.content));
        // btn_negative is this dialog's confirm button: after the tap the file is gone and the
        // success toast shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        idle();
        assertFalse(image.exists());
        assertEquals("恭喜您，瘦身成功~", ShadowToast.getTextOfLatestToast());

        // What is left (the loader's journal at most) counts as already clear.
        main.findViewById(R.id.rl_right_cache).performClick();
        idle();
        assertEquals("缓存已经清空了哦~", dialogText(R.id.content));
    }

    /**
     * The dialog's content view is a group whose first child is the TextView holding the message.
     */
    private static String dialogText(int id) {
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
