/*
 * Builds QR code bitmaps with ZXing. createQrCode fixes the encoding settings, hands them to
 * encodeQrCode, and can round the result's corners with toRoundedCorners. encodeQrCode encodes the
 * text, swaps the encoder's margin for a fixed quiet zone, paints each module from a color or a
 * background image, and can lay a logo over the center. Empty input and encoding failures come
 * back as null instead of exceptions.
 */
package rich;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {
    /**
     * Rounds half up: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, truncated to 8. Without an
     * application it returns 0.
     */
    public static int dp2px(float dp) {
        if (AppContext.getApplication() != null) {
            float density = AppContext.getApplication().getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f);
        }
        else {
            return 0;
        }
    }

    public static @Nullable Bitmap createQrCode(boolean hasDrawableBg, @Nullable String url, int qrCodeSize, int corners) {
        // Fixed settings are UTF-8 text, the highest error-correction level H, encoder margin 4,
        // and black modules on white, with no background image or logo.
        Bitmap qrCode = encodeQrCode(url, qrCodeSize, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, null, 0);
        Bitmap result;
        // Rounding happens only when requested and only if encoding produced a bitmap; corners is
        // in dp and is converted to pixels first.
        if (hasDrawableBg && qrCode != null) {
            result = toRoundedCorners(qrCode, dp2px(corners));
        }
        else {
            result = qrCode;
        }

        return result;
    }

    /**
     * 二维码生成
     *
     * @param content              文本内容（网址、文本等）
     * @param qrCodeSize           二维码大小
     * @param characterSet         字符集
     * @param errorCorrectionLevel 容错率
     * @param margin               外边距
     * @param foregroundColor      前景色，仅当backgroundImage为空时有效，前景色取自此颜色
     * @param backgroundColor      背景色
     * @param backgroundImage      背景图片
     * @param logo                 前景图片
     * @param logoSize             前景图片的缩放
     */
    public static @Nullable Bitmap encodeQrCode(@Nullable String content, int qrCodeSize, @Nullable String characterSet, @Nullable String errorCorrectionLevel, @Nullable String margin,
                                                @ColorInt int foregroundColor, @ColorInt int backgroundColor, @Nullable Bitmap backgroundImage, @Nullable Bitmap logo, float logoSize) {
        // Null or empty content and non-positive sizes return null before any encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (qrCodeSize <= 0) {
            return null;
        }

        try {
            // A hint is added only for a non-empty argument, so a null or empty value leaves
            // ZXing's own default for that setting.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }

            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }

            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();

            // The quiet-zone step below crops to the code's modules and adds its own border, so
            // the final bitmap size can differ from qrCodeSize.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);
            matrix = addQuietZone(matrix, dp2px(3));

            if (backgroundImage != null) {
                // The image is stretched to a qrCodeSize square without filtering, and each set
                // module takes its pixel at the same column and row.
                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, qrCodeSize, qrCodeSize, false);
            }

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int row = 0; row < matrixHeight; row++) {
                for (int col = 0; col < matrixWidth; col++) {
                    boolean isSet = matrix.get(col, row);
                    if (isSet) {
                        if (backgroundImage != null) {
                            pixels[row * matrixWidth + col] = backgroundImage.getPixel(col, row);
                        }
                        else {
                            pixels[row * matrixWidth + col] = foregroundColor;
                        }
                    }
                    else {
                        pixels[row * matrixWidth + col] = backgroundColor;
                    }
                }
            }

            Bitmap result = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

            Bitmap resultBitmap;
            // logoSize is the logo's share of the code's width and height; overlayBitmap handles
            // values out of range.
            if (logo != null) {
                resultBitmap = overlayBitmap(result, logo, logoSize);
            }
            else {
                resultBitmap = result;
            }

            return resultBitmap;
        }
        catch (WriterException e) {
            // An encoding failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 在一个bitmap上叠加另一个bitmap
     * @param scale 前景图片的缩放
     */
    private static @Nullable Bitmap overlayBitmap(@Nullable Bitmap background, @Nullable Bitmap foreground, float scale) {
        Bitmap bitmap = null;
        // A missing background gives null, and a missing foreground returns the background object
        // itself.
        if (background == null) {
            bitmap = null;
        }
        else if (foreground == null) {
            bitmap = background;
        }
        else {
            float frontScaleSize;
            // Scales outside 0 to 1 fall back to 0.2, so by default the logo covers a fifth of
            // each side.
            if (scale < 0 || scale > 1) {
                frontScaleSize = 0.2f;
            }
            else {
                frontScaleSize = scale;
            }

            int backgroundWidth = background.getWidth();
            int backgroundHeight = background.getHeight();
            int foregroundWidth = foreground.getWidth();
            int foregroundHeight = foreground.getHeight();

            bitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(background, 0, 0, null);
            // The logo is scaled about the center so it ends up frontScaleSize of the background.
            // Example: a 400 px background, a 100 px logo and 0.2 give a factor of 0.8; the logo
            // is drawn at 150 to 250, and the scale maps that to 160 to 240, an 80 px logo
            // centered.
            canvas.scale((frontScaleSize * backgroundWidth / foregroundWidth), (frontScaleSize * backgroundHeight / foregroundHeight),
                    backgroundWidth / 2, backgroundHeight / 2);
            canvas.drawBitmap(foreground, backgroundWidth / 2 - foregroundWidth / 2, backgroundHeight / 2 - foregroundHeight / 2, null);
        }

        return bitmap;
    }

    /**
     * 增加外边白色
     */
    private static BitMatrix addQuietZone(BitMatrix source, int quietZoneSize) {
        // Output is the enclosing[2] by enclosing[3] region plus quietZoneSize per side, e.g.
        // width 100 with 9 gives 118; each set source bit at (enclosing[0]+x, enclosing[1]+y) is
        // set in output at (quietZoneSize+x, quietZoneSize+y).
        int doubleQuietZoneSize = 2 * quietZoneSize;
        // getEnclosingRectangle returns left, top, width and height of the set modules, which
        // strips the encoder's white margin before the new border is added.
        int[] enclosing = source.getEnclosingRectangle();
        int outputWidth = enclosing[2] + doubleQuietZoneSize;
        int outputHeight = enclosing[3] + doubleQuietZoneSize;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        output.clear();
        // Both loops cover only the inner area, so a clear border of quietZoneSize stays on every
        // side.
        for (int inputY = quietZoneSize, outputY = inputY; outputY < outputHeight - quietZoneSize; inputY++, outputY++) {
            for (int inputX = quietZoneSize, outputX = inputX; outputX < outputWidth - quietZoneSize; inputX++, outputX++) {
                if (source.get(inputX - quietZoneSize + enclosing[0], inputY - quietZoneSize + enclosing[1])) {
                    output.set(outputX, outputY);
                }
            }
        }

        return output;
    }

    /**
     * Masks the bitmap into a rounded rectangle with a pixel radius of corners, returning a new
     * ARGB bitmap whose corners are transparent.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float corners) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, corners, corners, paint);

        // SRC_IN keeps bitmap pixels only where the rounded mask was drawn, cutting the image to
        // that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
