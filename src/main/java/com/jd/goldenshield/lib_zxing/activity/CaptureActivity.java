/*
 * Lets the user pick an image from the gallery and reads a QR code or other barcode from it,
 * without using the camera. onClick starts the image picker. onActivityResult shrinks the chosen
 * image through ImageCompress and passes the bitmap to decode. Recognised text goes back to the
 * caller under "result_string" and the page closes; if nothing is found, the page stays open with
 * a toast so the user can pick another image.
 */
package com.jd.goldenshield.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.ImageCompress;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：从相册选一张图片识别其中的二维码，识别结果以 "result_string" 返回
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_capture_album).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.btn_capture_album:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI ends here silently.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = data.getData();
        // Both limits, 1024, are passed to ImageCompress; decode then allocates one int per pixel
        // of whatever bitmap comes back, and a null bitmap counts as no code found.
        options.maxWidth = 1024;
        options.maxHeight = 1024;
        Bitmap bitmap = new ImageCompress().compressFromUri(this, options);
        String text = bitmap == null ? null : decode(bitmap);
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_string", text));
            finish();
        }
    }

    /**
     * 识别图片中的码，识别不出时返回 null
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1024 by 768 bitmap needs 786,432 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search more thoroughly, trading speed for a better chance on
        // a single still image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
