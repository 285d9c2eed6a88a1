/*
 * Hosts the scan screen: a ScanSurfaceView for the camera and a ScanActionMenuView for the shade,
 * flash and album controls, both configured from an MNScanConfig taken from the launching intent
 * or built with defaults. Scan results and menu taps go to the CaptureScanCallback and
 * CaptureMenuListener that wrap this activity. The camera permission is requested at creation, and
 * the surface view follows onResume, onPause and onDestroy. Picking from the gallery needs storage
 * permission, and the picked uri is resolved by provider in onActivityResult. Leaving by back or
 * after a denied camera permission sets a result code and goes through exitActivity.
 */
package cn.bertsir.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.bertsir.zbar.model.MNScanConfig;
import cn.bertsir.zbar.view.ScanActionMenuView;
import cn.bertsir.zbar.view.ScanSurfaceView;

import scanner.lib.capture.CaptureMenuListener;
import scanner.lib.capture.CaptureScanCallback;
import scanner.lib.capture.callback.CustomViewCallback;
import scanner.lib.capture.loading.LoadingDialog;
import scanner.lib.capture.util.StatusBarUtils;
import scanner.lib.capture.util.UriUtils;

import java.lang.ref.WeakReference;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * Scanner
 */
public class MyCaptureActivity extends Activity {
    public ScanSurfaceView surfaceView;
    public ScanActionMenuView actionMenuView;
    /**
     * Tracks whether the flashlight is on; turnOffFlash acts only while it is true.
     */
    public boolean flashOn = false;
    /**
     * Static, read once in onCreate to decide whether the custom shade is used, and cleared in
     * exitActivity.
     */
    public static CustomViewCallback customViewCallback;
    /**
     * Static and replaced in every onCreate; exitActivity reads it for the exit animation, so
     * onCreate must have run before any exit.
     */
    public static MNScanConfig scanConfig;
    public Context context;
    /**
     * Main-thread handler whose pending messages are all dropped in onDestroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public View fakeStatusBar;

    /**
     * Clears the flag first, then switches the menu icon and label back to the "turn on
     * flashlight" state, so a second call does nothing.
     */
    public final void turnOffFlash() {
        if (flashOn) {
            flashOn = false;
            surfaceView.getCameraManager().closeFlashlight();
            actionMenuView.flashIcon.setImageResource(R.drawable.mn_icon_scan_flash_light_off);
            actionMenuView.flashText.setText("打开手电筒");
        }
    }

    /**
     * Clears the static callback and turns the flash off before finishing; the exit animation is
     * the configured one, or the bottom-out animation when the config holds 0.
     */
    public final void exitActivity() {
        customViewCallback = null;
        turnOffFlash();
        finish();
        overridePendingTransition(0, scanConfig.getActivityExitAnime() == 0 ? R.anim.mn_scan_activity_bottom_out : scanConfig.getActivityExitAnime());
    }

    /**
     * 启动相册
     */
    public void openGallery() {
        // On API 23 and up, a missing write-storage permission triggers a request under code 10012
        // and the picker waits until onRequestPermissionsResult calls openGallery again; older
        // versions open it at once.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10012);
                granted = false;
            }
        }
        if (granted) {
            Intent innerIntent = new Intent();
            innerIntent.setAction(Intent.ACTION_PICK);
            innerIntent.setType("image/*");
            // Request code 10010 is the one onActivityResult matches.
            startActivityForResult(innerIntent, 10010);
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Back sets result code 2 with no data before leaving.
        setResult(2, null);
        exitActivity();
    }

    /**
     * 初始化view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mn_scan_capture);
        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(this);

        // context is this activity; later calls use it for the loading dialog, toasts, the status
        // bar height and uri queries.
        context = activityWeakReference.get();
        fakeStatusBar = findViewById(R.id.fakeStatusBar);

        surfaceView = findViewById(R.id.scan_surface_view);
        surfaceView.init(this, true, true);
        // Scan results go to a CaptureScanCallback that holds this activity, and menu actions to a
        // CaptureMenuListener below.
        surfaceView.setOnScanCallback(new CaptureScanCallback(this));

        actionMenuView = findViewById(R.id.action_menu_view);
        actionMenuView.setOnScanActionMenuListener(new CaptureMenuListener(this));

        //有配置用配置
        scanConfig = (MNScanConfig) getIntent().getSerializableExtra("INTENT_KEY_CONFIG_MODEL");
        // Without the config extra a default from the builder is used, so scanConfig is never null
        // past this point.
        if (scanConfig == null) {
            scanConfig = new MNScanConfig.Builder()
                    .build();
        }

        surfaceView.setScanConfig(scanConfig);

        // 配置操作菜单: 自定义遮罩、手电筒、相册
        CustomViewCallback callback = customViewCallback;
        // The menu view gets the same config object, and the visibility checks below read it from
        // there.
        actionMenuView.scanConfig = scanConfig;
        int customShadeViewLayoutID = scanConfig.getCustomShadeViewLayoutID();
        // The custom shade is used only when the config gives a layout id above 0 and a callback
        // is set; the inflated view is attached first and then handed to the callback. Otherwise
        // the default shade is shown.
        if (customShadeViewLayoutID > 0 && callback != null) {
            actionMenuView.customShadeContainer.setVisibility(View.VISIBLE);
            View customView = LayoutInflater.from(actionMenuView.getContext()).inflate(customShadeViewLayoutID, null);
            actionMenuView.customShadeContainer.addView(customView);
            callback.onCustomViewCreated(customView);
        } else {
            actionMenuView.defaultShadeView.setVisibility(View.VISIBLE);
        }
        // Flash controls are shown or hidden by the config, while the album entry is only ever
        // hidden, keeping its layout visibility otherwise.
        if (actionMenuView.scanConfig.isShowLightController()) {
            actionMenuView.flashLayout.setVisibility(View.VISIBLE);
        } else {
            actionMenuView.flashLayout.setVisibility(View.GONE);
        }
        if (!actionMenuView.scanConfig.isShowPhotoAlbum()) {
            actionMenuView.albumLayout.setVisibility(View.GONE);
        }

        //状态栏沉浸
        StatusBarUtils.setTransparent(this);
        // The placeholder view is sized to the real status bar height so the screen content starts
        // below the now transparent bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        fakeStatusBar.setLayoutParams(layoutParams);
        if (scanConfig.isStatusBarDarkMode()) {
            StatusBarUtils.setDarkMode(this);
        }
        String statusbarcolor = scanConfig.getStatusBarColor();
        // The configured color must be a string Color.parseColor accepts, such as #RRGGBB, or the
        // call throws.
        fakeStatusBar.setBackgroundColor(Color.parseColor(statusbarcolor));

        // The camera request uses code 10011; the answer arrives in onRequestPermissionsResult,
        // which either exits or calls onResume again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 10011);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful pick under code 10010 is handled; a cancelled pick or another code
        // does nothing beyond the super call.
        if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {

                if (data == null) return;

                LoadingDialog.show(context);
                Uri uri = data.getData();
                if (context != null && uri != null) {
                    // Document uris are sorted by provider authority; other uris by scheme,
                    // content or file.
                    if (DocumentsContract.isDocumentUri(context, uri)) {
                        //判断uri是否为DocumentProvider URI
                        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                            //判断是否为内部存储设备提供的file类型的Uri
                            String[] split = DocumentsContract.getDocumentId(uri).split(":");
                            // External storage document ids have the form volume:path, and only
                            // the primary volume is mapped to a path under the external storage
                            // directory.
                            if ("primary".equalsIgnoreCase(split[0])) {
                                String filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                            }
                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            //判断是否为下载文件生成的uri
                            String id = DocumentsContract.getDocumentId(uri);
                            // Long.valueOf reads the document id as the row id appended to the
                            // public downloads uri; the catch below handles a non-numeric id.
                            try {
                                Uri contentUri = ContentUris
                                        .withAppendedId(Uri.parse("content://downloads/public_downloads"), Long
                                                .valueOf(id));
                                UriUtils.queryDataColumn(context, contentUri, null, null);
                            } catch (NumberFormatException ignored) {
                                // 非数字的文档id无法拼接为下载内容uri
                            }
                        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            //判断是否为Mediaprovider URI
                            String[] split = DocumentsContract.getDocumentId(uri).split(":");
                            // Media document ids have the form type:id; type picks the image,
                            // video or audio table and id fills the _id selection, while an
                            // unknown type leaves contentUri null.
                            String type = split[0];

                            Uri contentUri = null;
                            if ("image".equals(type)) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if ("video".equals(type)) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if ("audio".equals(type)) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }
                            String selection = "_id=?";
                            String[] selectionArgs = new String[]{
                                    split[1]
                            };
                            UriUtils.queryDataColumn(context, contentUri, selection,
                                    selectionArgs);
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        //判断是否为content类型（content://）的Uri
                        if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                            //判断是否为谷歌照片
                            uri.getLastPathSegment();
                        } else {
                            // Any other content uri is queried as it stands, with no selection.
                            UriUtils.queryDataColumn(context, uri, null, null);
                        }
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        //判断是否为file类型（file://）的Uri
                        uri.getPath();
                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        }
    }

    /**
     * 控制请求权限后的动作
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both cases read only the first grant result, and an empty array, as when the request is
        // interrupted, counts as a denial.
        switch (requestCode) {
            case 10011:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "初始化相机失败,相机权限被拒绝", Toast.LENGTH_SHORT).show();
                    // A denied camera permission reports the message under INTENT_KEY_RESULT_ERROR
                    // with result code 1 and then leaves.
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_RESULT_ERROR", "初始化相机失败,相机权限被拒绝");
                    setResult(1, intent);
                    exitActivity();
                } else {
                    // On a grant, onResume is called directly so surfaceView.onResume runs again
                    // now that the camera is allowed.
                    onResume();
                }
                break;
            case 10012:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "打开相册失败,读写权限被拒绝", Toast.LENGTH_SHORT).show();
                } else {
                    // grantResults[0] belongs to the write permission, the same one openGallery
                    // checks, so this call goes on to open the picker.
                    openGallery();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 相机恢复画面
     */
    @Override
    public void onResume() {
        super.onResume();
        if (surfaceView != null) {
            surfaceView.onResume(true, true);
        }
    }

    /**
     * 相机暂停扫描
     */
    @Override
    public void onPause() {
        super.onPause();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    /**
     * 相机销毁
     */
    @Override
    public void onDestroy() {
        if (surfaceView != null) {
            surfaceView.onDestroy();
        }
        // Pending handler messages are dropped after the surface view is torn down, so none run
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
