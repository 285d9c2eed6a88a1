/*
 * Decodes a barcode from an image the user picked and posts every UI step back to the main looper.
 * The image stream is opened through the fragment's content resolver, decoded to a bitmap and read
 * by CodeScanner. A non-empty result becomes a ZXing Result plus a handler on the fragment and is
 * routed with source "gallery". No result, or an exception while reading the image, hides the
 * loading dialog, shows a toast and reports a failed gallery scan. The fragment must stay
 * attached, since requireContext is called both here and in the posted runnables.
 */
package app.scan.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import app.scan.CodeScanner;
import app.scan.DecodeResult;
import app.barcode.image.ZxingFormats;
import app.result.actions.ResultHandlerFactory;
import qrcode.reader.ui.utils.LoadingDialogHelper;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;

/**
 * 相册扫描任务类
 * 在后台线程中处理图片解码和二维码识别
 */
public final class GalleryScanTask implements Runnable {
    /**
     * Supplies the context and receives the result; it is read both on the worker thread and in
     * the runnables posted to the main thread.
     */
    public final ScannerFragment scannerFragment;
    public final Uri imageUri;

    /**
     * @param fragment 扫描器Fragment
     * @param uri      要扫描的图片URI
     */
    public GalleryScanTask(ScannerFragment fragment, Uri uri) {
        this.scannerFragment = fragment;
        this.imageUri = uri;
    }

    @Override
    public final void run() {
        try {
            // 通过ContentResolver获取图片的Bitmap对象
            Bitmap bitmap;
            // try-with-resources closes the stream as soon as the bitmap is decoded, before the
            // slower barcode decode; an IOException or SecurityException from opening it goes to
            // the outer catch.
            try (InputStream inputStream = scannerFragment.requireContext().getContentResolver()
                    .openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            // 使用CodeScanner进行二维码解码
            DecodeResult result = new CodeScanner(scannerFragment.requireContext(), true).decode(bitmap);

            // 判断是否成功识别到二维码
            if (result != null && !TextUtils.isEmpty(result.text)) {
                // 在UI线程中处理成功识别的结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    // result is effectively final and non-null when this runs, so the text, raw
                    // bytes, format and info all come from the same decode.
                    @Override
                    public final void run() {
                        // 隐藏加载中的dialog
                        LoadingDialogHelper.dismiss();
                        // 解析扫描结果
                        scannerFragment.parsedResult = new com.google.zxing.Result(
                            result != null ? result.text : null, result.rawBytes, null, ZxingFormats.toBarcodeFormat(result.format));
                        // 根据扫描结果创建对应的处理器
                        scannerFragment.resultHandler = ResultHandlerFactory.create(scannerFragment.requireActivity(), scannerFragment.parsedResult);
                        // 输出识别结果日志
                        timber.log.Timber.d("结果：：" + (scannerFragment.parsedResult != null ? scannerFragment.parsedResult.getText() : null));
                        // 路由扫描结果
                        scannerFragment.routeScanResult(scannerFragment.parsedResult, scannerFragment.resultHandler, "gallery", result.info);
                    }
                });
            } else {
                // 在UI线程中处理失败识别的结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // 隐藏加载中的dialog
                        LoadingDialogHelper.dismiss();
                        // 显示未识别到二维码的提示
                        Toast.makeText(scannerFragment.requireContext(), scannerFragment.getString(R.string.no_qr_code), Toast.LENGTH_SHORT).show();
                    }
                });
                // 重置二维码识别状态
                scannerFragment.scanResult = null;
                // Together with scanResult above, these resets leave no earlier scan's parsed
                // result or handler on the fragment after a decode that found nothing.
                scannerFragment.parsedResult = null;
                scannerFragment.resultHandler = null;
                // 处理识别失败
                ScannerFragment.reportScanFailed(scannerFragment, "gallery");
            }
        } catch (IOException | SecurityException e) {
            // An image that cannot be opened or read is shown to the user the same way as an image
            // with no code and reported as a failed gallery scan; unlike the no-code path, the
            // fragment's result fields are left as they are.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // 隐藏加载中的dialog
                    LoadingDialogHelper.dismiss();
                    // 显示未识别到二维码的提示
                    Toast.makeText(scannerFragment.requireContext(), scannerFragment.getString(R.string.no_qr_code), Toast.LENGTH_SHORT).show();
                }
            });
            // 处理识别失败
            ScannerFragment.reportScanFailed(scannerFragment, "gallery");
        }
    }
}
