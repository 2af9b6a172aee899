package com.ralvabex.jiwei.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.viewpager.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/** The report tab's captcha, named/anonymous switch, field checks, photos and submission. */
@Config(qualifiers = "xhdpi") // a phone screen: photos are scaled to at most 480x800 and refused below it
public class ReportFragmentTest extends AppTestCase {

    /**
     * This order is both fill's argument order and the order in which submit checks the fields;
     * the first three are the named reporter's fields.
     */
    private static final int[] FIELDS = {R.id.et_origin_name, R.id.et_origin_mobile, R.id.et_origin_address,
            R.id.et_defendant_name, R.id.et_defendant_address, R.id.et_title, R.id.et_content, R.id.et_vcode};
    private MainActivity main;

    private View open() throws Exception {
        main = start(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((ScrollIndicatorView) main.findViewById(R.id.moretab_indicator)).getTabView(1).performClick();
        idle();
        ImageView code = (ImageView) main.findViewById(R.id.iv_vcode);
        // The captcha image comes from the server, so the loop is run until it is set.
        idleUntil("captcha image", () -> code.getDrawable() != null);
        return code;
    }

    private String submit() {
        main.findViewById(R.id.tv_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void fill(String... values) {
        // Only as many fields as values given are set, in FIELDS order.
        for (int i = 0; i < values.length; i++) {
            ((EditText) main.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private LinearLayout photos() {
        return (LinearLayout) main.findViewById(R.id.rv_publish_photo_parent);
    }

    private void addPhoto(int source, String galleryName) throws Exception {
        addPhoto(source, galleryName, image());
    }

    /**
     * Taps the add tile, picks camera (0) or gallery (1) and delivers the device's result: the
     * picture as a file of that name, or a gallery content uri as it is.
     */
    private void addPhoto(int source, String galleryName, Bitmap picture) throws Exception {
        idleFor(1000); // a photo's file is named by the clock
        LinearLayout tiles = photos();
        // While fewer than three photos are held, the last tile is the add tile.
        tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        idle();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        ((ListView) content.getChildAt(0)).performItemClick(null, source, source);
        idle();
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Intent data = null;
        if (source == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The camera writes to the EXTRA_OUTPUT uri and returns no data, so data stays null.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream stream = main.getContentResolver().openOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            Uri uri = Uri.parse(galleryName);
            if (uri.getScheme() == null) {
                File file = new File(main.getCacheDir(), galleryName);
                try (OutputStream stream = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
                uri = Uri.fromFile(file);
            }
            data = new Intent().setData(uri);
        }
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
    }

    private static Bitmap image() {
        // At 960x1600 this is twice 480x800 in each direction, so on the xhdpi screen it is scaled
        // down, not kept.
        Bitmap bitmap = Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        return bitmap;
    }

    private static boolean deletable(View tile) {
        return tile.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE;
    }

    @Test
    public void submitUploadsFieldsAndPhotosThenClearsForm() throws Exception {
        // A thread-safe list, since records may be published off the test thread.
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }
        };
        // The handler is removed in finally, so later tests do not keep collecting this logger's
        // records.
        Logger.getLogger("newsserver").addHandler(handler);
        try {
            ImageView code = (ImageView) open();
            addPhoto(0, null);
            addPhoto(1, "gallery.jpg");
            assertEquals(3, photos().getChildCount());
            fill("张三", "13800000000", "某单位 科员", "李四", "某局 处长", "反映某局违规问题", "具体情况如下", captcha());
            Drawable before = code.getDrawable();
            submit();
            idleUntil("submission", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
            // Two attachments: the camera photo and the gallery photo.
            assertTrue(log.toString(), log.stream().anyMatch(m -> m.matches("report \\d+: 反映某局违规问题, 2 attachment\\(s\\)")));
            for (int id : FIELDS) {
                assertEquals("", ((EditText) main.findViewById(id)).getText().toString());
            }
            // After a success only the add tile is left, and every field is empty.
            assertEquals(1, photos().getChildCount());
            idleUntil("fresh captcha", () -> code.getDrawable() != before);
        } finally {
            Logger.getLogger("newsserver").removeHandler(handler);
        }
    }

    @Test
    public void captchaShowsServerImageAndTapReloadsIt() throws Exception {
        ImageView code = (ImageView) open();
        Bitmap first = ((BitmapDrawable) code.getDrawable()).getBitmap();
        assertNotNull(first);
        // The server's captcha image is 100 px wide.
        assertEquals(100, first.getWidth());
        code.performClick();
        idleUntil("reloaded captcha", () -> ((BitmapDrawable) code.getDrawable()).getBitmap() != first);
    }

    @Test
    public void anonymousSwitchHidesNamedFieldsAndTheirChecks() throws Exception {
        open();
        View named = main.findViewById(R.id.ll_sm_info_parent);
        main.findViewById(R.id.tv_nm_report).performClick();
        assertEquals(View.GONE, named.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.v_sm_empty).getVisibility());
        // With the named fields hidden, their checks are skipped, so the first failing check is
        // the reported person's name.
        assertEquals("被反映人姓名不能为空", submit());
        main.findViewById(R.id.tv_sm_report).performClick();
        assertEquals(View.VISIBLE, named.getVisibility());
        assertEquals("反映人姓名不能为空", submit());
    }

    @Test
    public void eachRequiredFieldIsChecked() throws Exception {
        open();
        String[] toasts = {"反映人姓名不能为空", "反映人电话不能为空", "反映人工作单位(住址)及职务不能为空", "被反映人姓名不能为空",
                "被反映人工作单位(住址)及职务不能为空", "标题不能为空", "反映内容不能为空", "验证码不能为空"};
        String[] values = {"张三", "138", "某单位", "李四", "某局", "标题", "内容", "1234"};
        for (int i = 0; i < toasts.length; i++) {
            ((EditText) main.findViewById(FIELDS[i])).setText("  ");
            assertEquals(toasts[i], submit());
            ((EditText) main.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /** A gallery whose picked item has no file path. */
    public static class CloudGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row holding null in the queried column: the picked item has no file path.
            cursor.addRow(new Object[]{null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosStopAtThreeRefuseOtherFormatsAndOneCanBeDeleted() throws Exception {
        open();
        // A .gif is refused for its format, and no tile is added.
        addPhoto(1, "scan.gif");
        assertEquals("请上传格式为jpeg,png,bmp的图片", ShadowToast.getTextOfLatestToast());
        Robolectric.setupContentProvider(CloudGallery.class, "cloud.gallery");
        addPhoto(1, "content://cloud.gallery/images/1");
        assertEquals("选取图片失败,请重新选取", ShadowToast.getTextOfLatestToast());
        // After both failures only the add tile is left, and it cannot be deleted.
        assertEquals(1, photos().getChildCount());
        assertFalse(deletable(photos().getChildAt(0)));
        // A picture under 480x800 is kept at its own size.
        addPhoto(1, "small.jpg", Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        Drawable small = ((ImageView) photos().getChildAt(0).findViewById(R.id.iv_photo)).getDrawable();
        assertEquals(400, ((BitmapDrawable) small).getBitmap().getWidth());
        // Deleting the small photo leaves just the add tile again.
        photos().getChildAt(0).findViewById(R.id.iv_delete).performClick();
        addPhoto(0, null);
        addPhoto(1, "a.png");
        addPhoto(1, "b.jpeg");
        LinearLayout tiles = photos();
        assertEquals(3, tiles.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(deletable(tiles.getChildAt(i)));
        }
        // Deleting the middle photo shifts the last photo left, and the add tile comes back at the
        // end, so there are still three tiles.
        tiles.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals(3, tiles.getChildCount());
        assertTrue(deletable(tiles.getChildAt(1)));
        assertFalse(deletable(tiles.getChildAt(2)));
    }

    @Test
    @Config(qualifiers = "mdpi") // a screen under 480x800: the photo is refused
    public void unusablePhotoLeavesItsToastAddsNoTileAndTheFormGoesOn() throws Exception {
        open();
        // On mdpi the photo is refused with a toast, and the form stays as it was.
        addPhoto(0, null);
        assertEquals("您上传的图片太小，请选择更清晰的照片！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos().getChildCount());
        assertFalse(deletable(photos().getChildAt(0)));
        assertEquals("反映人姓名不能为空", submit());
    }

    @Test
    public void wrongCaptchaShowsServerMessage() throws Exception {
        ImageView code = (ImageView) open();
        String right = captcha();
        // Any code that differs from the right one.
        fill("张三", "138", "某单位", "李四", "某局", "标题", "内容", right.equals("0000") ? "1111" : "0000");
        Drawable before = code.getDrawable();
        submit();
        idleUntil("server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A server rejection keeps what was typed.
        assertEquals("标题", ((EditText) main.findViewById(R.id.et_title)).getText().toString());
        idleUntil("fresh captcha", () -> code.getDrawable() != before);
    }
}
