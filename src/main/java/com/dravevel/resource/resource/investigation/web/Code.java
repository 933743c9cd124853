/*
 * Makes one shared image captcha. createBitmap picks LENGTH random characters from CHARS, stores
 * them as the current code and draws them with random colours and heights, plus three noise lines.
 * getCode returns the code of the last image made, so a check must be made against the image the
 * user actually saw.
 */
package com.dravevel.resource.resource.investigation.web;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：随机字符画进图片，getCode() 为最近一张图片上的字符
 */
public class Code {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int LENGTH = 4, WIDTH = 200, HEIGHT = 80;
    private static Code instance;
    private final Random random = new Random();
    /**
     * Stays empty until createBitmap runs for the first time.
     */
    private String code = "";

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Characters sit 45 px apart starting at x=20 (20, 65, 110, 155), with a baseline from
            // 50 to 69, inside the 200×80 image.
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 50 + random.nextInt(20), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
