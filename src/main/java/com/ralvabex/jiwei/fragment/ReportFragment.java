/*
 * Collects a report form with up to three photos and sends it through ReportService, with results
 * arriving later as events. onCreateView builds the view only once: it registers reportHandler,
 * wires the widgets, sets up the photo strip and requests a captcha image. Photos come from the
 * camera or the gallery through onActivityResult. Each one is loaded at screen size, saved again
 * and appended to photoList, which refreshPhotos rebuilds into photoContainer. submitReport checks
 * the fields and starts the upload. ReportHandler then shows the captcha or the submit outcome,
 * and it stays registered from onCreateView until onDestroy.
 */
package com.ralvabex.jiwei.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.activity.MainActivity;
import com.ralvabex.jiwei.adapter.PhotoAdapter;
import com.ralvabex.jiwei.common.base.LazyFragment;
import com.ralvabex.jiwei.common.dialog.BottomDialog;
import com.ralvabex.jiwei.controller.ReportService;
import com.ralvabex.jiwei.event.ServerMessageEvent;
import com.ralvabex.jiwei.event.TextResultEvent;
import com.ralvabex.jiwei.http.ServerCode;
import com.ralvabex.jiwei.util.FileUtils;
import com.ralvabex.jiwei.util.ImageUtils;
import com.ralvabex.jiwei.util.ToastUtils;
import com.ralvabex.jiwei.model.bean.PhotoEntity;
import com.ralvabex.jiwei.notify.EventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends LazyFragment implements View.OnClickListener,
        PhotoAdapter.OnPhotoActionListener {

    /**
     * Shared ReportService instance used to request captcha images; submitReport reaches the same
     * singleton through getInstance.
     */
    private ReportService captchaManager = ReportService.getInstance();

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    private MainActivity mainActivity;

    /**
     * mainActivity is set only when the host is a MainActivity, yet submitReport and ReportHandler
     * call it without a check, so the fragment must be hosted by MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    private LinearLayout photoContainer;

    /**
     * Holds the real photos plus, while there are fewer than three, addPhotoPlaceholder as the
     * last item; the adapter and the photo strip are rebuilt from it.
     */
    private ArrayList<PhotoEntity> photoList = new ArrayList<>();
    private PhotoEntity addPhotoPlaceholder = new PhotoEntity();
    private PhotoAdapter photoAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so registration, view lookup and the first
        // captcha request happen only on the first call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_report, container, false);

            reportHandler.register();
            initViews();
            // Id 0 marks the "add photo" tile; onPhotoClick relies on this, while real photos get
            // a timestamp id from addPhotoEntity.
            addPhotoPlaceholder.id = 0;
            addPhotoPlaceholder.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_photo);

            photoAdapter = new PhotoAdapter(getActivity(), photoList);
            photoAdapter.setListener(this);
            refreshPhotos();

            captchaManager.loadVcodeImage();
        }

        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        if (isVisible) {
            // Registers again when the handler reports an id of zero or less, so events still
            // arrive after the fragment becomes visible.
            if (reportHandler.getId() <= 0) {
                reportHandler.register();
            }
        }
    }

    private EditText originNameEdit;
    private EditText originPhoneEdit;
    private EditText originAddressEdit;
    private EditText defendantNameEdit;
    private EditText defendantAddressEdit;
    private EditText titleEdit;
    private EditText contentEdit;
    private EditText vcodeEdit;
    private TextView submitButton;

    private TextView smTab;
    private TextView nmTab;
    private LinearLayout smInfoParent;
    private View smEmptyView;
    private ImageView vcodeImage;

    /**
     * actionDialog is created here because showPhotoSourceDialog reuses this one builder on every
     * call.
     */
    private void initViews() {
        actionDialog = new BottomDialog.Builder(getActivity());
        photoContainer = (LinearLayout) findView(R.id.rv_publish_photo_parent);

        smTab = (TextView) findView(R.id.tv_sm_report);
        nmTab = (TextView) findView(R.id.tv_nm_report);
        smTab.setOnClickListener(this);
        nmTab.setOnClickListener(this);

        smInfoParent = (LinearLayout) findView(R.id.ll_sm_info_parent);
        smEmptyView = findView(R.id.v_sm_empty);

        vcodeImage = (ImageView) findView(R.id.iv_vcode);
        vcodeImage.setOnClickListener(this);

        originNameEdit = (EditText) findView(R.id.et_origin_name);
        originPhoneEdit = (EditText) findView(R.id.et_origin_mobile);
        originAddressEdit = (EditText) findView(R.id.et_origin_address);
        defendantNameEdit = (EditText) findView(R.id.et_defendant_name);
        defendantAddressEdit = (EditText) findView(R.id.et_defendant_address);
        titleEdit = (EditText) findView(R.id.et_title);
        contentEdit = (EditText) findView(R.id.et_content);
        vcodeEdit = (EditText) findView(R.id.et_vcode);
        submitButton = (TextView) findView(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Appends the placeholder only below three items and only if it is absent. With two photos the
     * list becomes [p1, p2, add]; with three photos no add tile appears, which caps the user at
     * three. Every call rebuilds all views from scratch, and each view is tagged with its
     * position.
     */
    private void refreshPhotos() {
        if (photoList.size() < 3 && !photoList.contains(addPhotoPlaceholder)) {
            photoList.add(photoList.size(), addPhotoPlaceholder);
        }

        photoAdapter.setPhotos(photoList);
        photoContainer.removeAllViews();

        LinearLayout.LayoutParams params;

        for (int i = 0, size = photoAdapter.getCount(); i < size; i++) {
            // A null convertView makes the adapter build a fresh view each time, since
            // removeAllViews has just detached the old ones.
            View photoView = photoAdapter.getView(i, null, photoContainer);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            photoContainer.addView(photoView, params);
            photoView.setTag(R.id.tag_key, i);
            photoView.setOnClickListener(this);
        }
    }

    @Override
    public void onDeleteClick(PhotoEntity photoEntity) {
        // The loop only checks that some entity holds the same File reference; it then removes
        // photoEntity from the list and stops. refreshPhotos restores the add tile once the count
        // drops below three.
        for (PhotoEntity entity : photoList) {
            if (entity.file == photoEntity.file) {
                photoList.remove(photoEntity);
                break;
            }
        }

        refreshPhotos();
    }

    @Override
    public void onPhotoClick(PhotoEntity photoEntity) {
        // Only the placeholder (id 0) opens the source dialog; taps on real photos do nothing
        // here.
        if (photoEntity.id == 0) {
            showPhotoSourceDialog();
        }
    }

    private BottomDialog.Builder actionDialog;

    private void showPhotoSourceDialog() {
        actionDialog.setItemsByResource(R.array.select_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item index from R.array.select_photo is compared with CHOOSE_CAMERA (0) and
                // CHOOSE_GALLERY (1), so that array's order must stay camera first, then gallery.
                if (which == CHOOSE_CAMERA) {
                    openCamera();
                } else if (which == CHOOSE_GALLERY) {
                    openGallery();
                }
            }
        });
        actionDialog.setFooter(getResources().getString(R.string.str_cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing
            }
        });

        actionDialog.show();
    }

    /**
     * 照相拍照处理
     */
    private File photoFile;
    /**
     * Kept in fields because the camera result carries no path; loadSelectedPhoto later reads
     * photoFile.
     */
    private Uri photoUri;
    private static final int CHOOSE_CAMERA = 0;
    private static final int CHOOSE_GALLERY = 1;

    public static final int REQUEST_CAMERA = 0x00;
    public static final int REQUEST_PICK = 0x01;
    public static final int RESULT_OK = Activity.RESULT_OK;

    private void openCamera() {
        // The image is written into the app's private files directory under "images", so the
        // camera app can reach it only through the FileProvider URI below.
        File picDir = new File(getActivity().getFilesDir(), "images");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }

        photoFile = new File(picDir, FileUtils.createImageFileName());
        // The authority string must match the FileProvider declared for this app, otherwise
        // getUriForFile throws.
        photoUri = FileProvider.getUriForFile(getActivity(), "com.ralvabex.jiwei.fileProvider", photoFile);

        Intent photoIntent = buildCaptureIntent();
        startActivityForResult(photoIntent, REQUEST_CAMERA);
    }

    /**
     * Grants read and write access on photoUri to every activity that can handle the capture
     * intent, so whichever camera app the user picks can write the full-size image to photoFile.
     */
    private Intent buildCaptureIntent() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                .queryIntentActivities(photoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent
                    .FLAG_GRANT_READ_URI_PERMISSION);
        }
        return photoIntent;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through to super without any message.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                //相机返回
                loadSelectedPhoto();
            } else if (requestCode == REQUEST_PICK) {
                if (data != null) {
                    //从相册返回
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the content provider for the file path in the DATA column. If the query
                    // returns no cursor, the code falls back to the URI's own path below.
                    Cursor actualimagecursor = getActivity().managedQuery(uri, proj, null, null, null);
                    if (actualimagecursor != null) {
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media
                                .DATA);
                        // A provider with no row or no file path gives nothing to load.
                        if (!actualimagecursor.moveToFirst() || actualimagecursor.isNull(actual_image_column_index)) {
                            ToastUtils.showToast("选取图片失败,请重新选取");
                            return;
                        }
                        photoPath = actualimagecursor.getString(actual_image_column_index);
                        // The extension check is case-sensitive: "a.jpg" passes, but "A.JPG" or a
                        // ".webp" file gets the format toast and is not loaded.
                        if (photoPath.endsWith(".jpg") || photoPath.endsWith(".png") || photoPath.endsWith(".jpeg")
                                || photoPath.endsWith(".bmp")) {
                            try {
                                int versionCode = Integer.parseInt(android.os.Build.VERSION.SDK);
                                if (versionCode < 14) {
                                    actualimagecursor.close();
                                }
                            } catch (Exception e) {
                            }
                            // Gallery picks reuse photoFile, so loadSelectedPhoto handles camera
                            // and gallery results the same way.
                            photoFile = new File(photoPath);
                            loadSelectedPhoto();
                        } else {
                            ToastUtils.showToast("请上传格式为jpeg,png,bmp的图片");
                            return;
                        }
                    } else {
                        // Handles URIs that no provider resolves, such as file paths; the same
                        // extension rule applies to the raw path.
                        String cropPath = uri.getPath();

                        if (cropPath.endsWith(".jpg") || cropPath.endsWith(".png") || cropPath.endsWith(".jpeg") ||
                                cropPath.endsWith(".bmp")) {
                            photoFile = new File(cropPath);
                            loadSelectedPhoto();
                        } else {
                            ToastUtils.showToast("请上传格式为jpeg,png,bmp的图片");
                            return;
                        }
                    }
                } else {
                    ToastUtils.showToast("选取图片失败,请重新选取");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String photoPath = "";

    /**
     * 加载本地照片
     */
    private void loadSelectedPhoto() {
        // A null bitmap (unreadable or missing file) is dropped silently, leaving the list
        // unchanged.
        Bitmap bitmap = ImageUtils.loadScreenSizedBitmap(photoFile);
        if (bitmap == null) return;
        // 重新保存图片
        addPhotoEntity(bitmap, ImageUtils.saveImage(bitmap));
        refreshPhotos();
    }

    /**
     * The placeholder is removed before appending so the new photo lands after existing ones;
     * refreshPhotos then puts the add tile back at the end if room remains. The millisecond
     * timestamp id keeps real photos away from the placeholder's id 0.
     */
    private void addPhotoEntity(Bitmap bitmap, File file) {
        PhotoEntity photoEntity = new PhotoEntity();
        photoEntity.id = System.currentTimeMillis();
        photoEntity.bitmap = bitmap;
        photoEntity.file = file;

        photoList.remove(addPhotoPlaceholder);
        photoList.add(photoEntity);
    }

    @Override
    public void onClick(View view) {
        // Handles the two report-type tabs, the captcha image (tap to reload) and the submit
        // button.
        switch (view.getId()) {
            case R.id.tv_sm_report: {
                switchReportType(true);
                break;
            }
            case R.id.tv_nm_report: {
                switchReportType(false);
                break;
            }
            case R.id.iv_vcode: {
                captchaManager.loadVcodeImage();
                break;
            }
            case R.id.tv_submit: {
                submitReport();
                break;
            }
        }
    }

    private void submitReport() {
        String originName = originNameEdit.getText().toString().trim();
        String originPhone = originPhoneEdit.getText().toString().trim();
        String originAddress = originAddressEdit.getText().toString().trim();
        // The three origin fields are required only when isSmReport is true; in the other mode
        // they are still read and passed on, empty or not.
        if (isSmReport) {
            if (TextUtils.isEmpty(originName)) {
                ToastUtils.showToast("反映人姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(originPhone)) {
                ToastUtils.showToast("反映人电话不能为空");
                return;
            }
            if (TextUtils.isEmpty(originAddress)) {
                ToastUtils.showToast("反映人工作单位(住址)及职务不能为空");
                return;
            }
        }

        String defendantName = defendantNameEdit.getText().toString().trim();
        String defendantAddress = defendantAddressEdit.getText().toString().trim();
        // Checks run in form order, and the first empty field shows its toast and stops the
        // submit, so at most one message appears per tap.
        if (TextUtils.isEmpty(defendantName)) {
            ToastUtils.showToast("被反映人姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(defendantAddress)) {
            ToastUtils.showToast("被反映人工作单位(住址)及职务不能为空");
            return;
        }

        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast("标题不能为空");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("反映内容不能为空");
            return;
        }

        String vcode = vcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showToast("验证码不能为空");
            return;
        }

        // Only entries whose file exists are attached; the placeholder has no file, so it is never
        // sent.
        ArrayList<File> attachFiles = new ArrayList<>();
        for (PhotoEntity photoEntity : photoList) {
            if (photoEntity.file != null && photoEntity.file.exists()) {
                attachFiles.add(photoEntity.file);
            }
        }
        // The loading indicator stays up until ReportHandler receives the ServerMessageEvent and
        // dismisses it.
        mainActivity.showLoading("提交中");
        ReportService.getInstance().submitReport(isSmReport, originName, originPhone, originAddress, defendantName,
                defendantAddress, title, content, attachFiles, vcode);
    }

    /**
     * Starts true, matching the layout's initial state with the origin section shown; submitReport
     * and switchReportType both read it.
     */
    private boolean isSmReport = true;

    /**
     * Besides showing or hiding the origin section, this swaps the left and right tab backgrounds
     * so the selected tab shows the blue drawable.
     */
    private void switchReportType(boolean isSm) {
        isSmReport = isSm;
        if (isSm) {
            smEmptyView.setVisibility(View.VISIBLE);
            smInfoParent.setVisibility(View.VISIBLE);
            smTab.setBackgroundResource(R.drawable.bg_report_left_blue);
            nmTab.setBackgroundResource(R.drawable.bg_report_right_gray);
        } else {
            smEmptyView.setVisibility(View.GONE);
            smInfoParent.setVisibility(View.GONE);
            smTab.setBackgroundResource(R.drawable.bg_report_left_gray);
            nmTab.setBackgroundResource(R.drawable.bg_report_right_blue);
        }
    }

    /**
     * Clears every input and all photos; refreshPhotos then puts the lone add tile back. The
     * selected report type is left as it was.
     */
    private void resetForm() {
        originNameEdit.setText("");
        originPhoneEdit.setText("");
        originAddressEdit.setText("");
        defendantNameEdit.setText("");
        defendantAddressEdit.setText("");
        titleEdit.setText("");
        contentEdit.setText("");
        vcodeEdit.setText("");

        photoList.clear();
        refreshPhotos();

        mainActivity.hideKeyboard();
    }

    private ReportHandler reportHandler = new ReportHandler();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering in onDestroy pairs with the registration in onCreateView, so no events
        // reach this fragment once it is destroyed.
        reportHandler.unregister();
    }

    /**
     * Receives the asynchronous results of captcha loading and report submission; both handlers
     * touch views and mainActivity, so they assume the view is already built.
     */
    private class ReportHandler extends EventHandler {
        public void onEvent(TextResultEvent event) {
            if (event.code == ServerCode.SUCCESS) {
                // On success the event content is Base64 text; it is decoded into image bytes and
                // shown in the captcha view. On failure the event title is shown as a toast.
                byte[] bytes = Base64.decode(event.content.getBytes(), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                vcodeImage.setImageBitmap(decodedBitmap);
            } else {
                ToastUtils.showToast(event.title);
            }
        }

        public void onEvent(ServerMessageEvent event) {
            // Dismisses the loading shown by submitReport before branching, so the indicator
            // closes on both success and failure.
            mainActivity.dismissLoading();

            if (event.code == ServerCode.SUCCESS) {
                ToastUtils.showToast("提交成功");
                resetForm();
            } else {
                ToastUtils.showToast(event.message);
            }
            // A fresh captcha is requested after every submission result, success or not.
            captchaManager.loadVcodeImage();
        }
    }
}
