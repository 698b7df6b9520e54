/*
 * Converts between dip and pixels, turns CSS-style color, url() and border-style strings into
 * Android values, and measures views that are not yet laid out. string2Url resolves relative urls
 * with FileUtils.getAppAbsolutePath, and string2Color splits rgb() arguments with
 * PatternUtils.commaPattern.
 */
package com.selsatra.morecross.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

public class ViewUtils {

    /*
     * 设备独立像素（dip）与像素（px）转换
     */
    public static float dip2px(Context context, float value) {
        // Multiplies by the screen density and adds 0.5 so that truncating the float to int rounds
        // to nearest: density 1.5 and 3 dip give 4.5 + 0.5 = 5.0.
        float scale = context.getResources().getDisplayMetrics().density;
        return value * scale + 0.5f;
    }

    /*
     * 设备独立像素（dip）与像素（px）转换
     */
    public static float px2dip(Context context, float value) {
        // Divides by the density and adds the same 0.5 for rounding on truncation.
        float scale = context.getResources().getDisplayMetrics().density;
        return value / scale + 0.5f;
    }

    /**
     * 将css样式中的rgb值转换成色值
     */
    public static int string2Color(String rgbStr) {
        // Empty or null input, fewer than three rgb components and any parse error all give
        // Color.TRANSPARENT. Example: "rgba(255, 0, 0, 0.5)" splits into four parts, alpha is
        // (int)(0.5 * 255) = 127, and the result is Color.argb(127, 255, 0, 0).
        try {
            if (StringUtils.isEmpty(rgbStr)) {
                return Color.TRANSPARENT;
            }
            if (rgbStr.startsWith("rgb")) {
                //是一个rgb的字符串
                String[] value = PatternUtils.commaPattern.split(
                        rgbStr.substring(rgbStr.indexOf("(") + 1, rgbStr.lastIndexOf(")")));
                if (value.length > 2) {
                    if (value.length > 3) {
                        int alpha = (int) (Float.parseFloat(value[3].trim()) * 255);
                        return Color.argb(alpha, Integer.parseInt(value[0].trim()), Integer.parseInt(value[1].trim()),
                                Integer.parseInt(value[2].trim()));
                    } else {
                        return Color.rgb(Integer.parseInt(value[0].trim()), Integer.parseInt(value[1].trim()),
                                Integer.parseInt(value[2].trim()));
                    }
                }
                return Color.TRANSPARENT;
            }
            //其他直接转换
            return ColorUtils.parseColor(rgbStr);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * 将css样式中的url转换成正确的URL地址
     * 使用场景：backgroundImage
     *
     * @param url         URL地址
     * @param curInstance 当前页面名称
     */
    public static String string2Url(String url, String curInstance) {
        // Takes the text between the first "(" and the last ")". A relative result is resolved
        // against curInstance, so "url(img/a.png)" with "pages/home.js" becomes "pages/img/a.png".
        // Exceptions are swallowed, and url is returned as far as it was processed.
        try {
            if (url.startsWith("url")) {
                url = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"))
                        .trim();
                if (!url.startsWith("http")) {
                    url = FileUtils.getAppAbsolutePath(curInstance, url);
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * 将css样式里的边框线的样式转换成对应的值
     * 场景：borderStyle
     */
    public static int stirng2BorderStyle(String borderStyle) {
        //{none,hidden,dotted,dashed,solid,double}
        switch (borderStyle) {
            // Unknown names map to 0, the same as "none".
            case "none":
                return 0;
            case "hidden":
                return 1;
            case "dotted":
                return 2;
            case "dashed":
                return 3;
            case "solid":
                return 4;
            case "double":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * 获取没有展示的控件信息
     *
     * @param view 视图
     * @return 宽和高
     */
    public static int[] unDisplayViewSize(View view) {
        int width = 0;
        int height = 0;
        // UNSPECIFIED specs with size 0 let the view report the size it wants without parent
        // limits, so it can be measured before it is shown; the result is {width, height}.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
        int[] result = {width, height};
        return result;
    }

}
