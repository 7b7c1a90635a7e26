/*
 * Converts sizes between dp, sp and pixels using a context's display metrics, and scales a size
 * designed for a 1080 by 1776 reference screen to the current screen. initAdaptiveScreenSize must
 * run first. It caches the screen width, height and scaled density in static fields that
 * scaleToScreen reads. Until it runs, scaleToScreen logs an error and returns -1.
 */
package GeneralFunction.display;

import GeneralFunction.Logger;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenAdapter {

   private static int screenWidth = -1;
   private static int screenHeight = -1;
   private static float scaledDensity;


   // 常用單位轉換的辅助函式
   public static int dpToPx(Context context, float dp) {
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
      // density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (dp * scale + 0.5f);
   }

   /**
    * Divides px by the font scale, so the result is in sp.
    */
   public static float pxToSp(Context context, float px) {
      final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
      return ratioOf(fontScale, px);
   }

   public static int spToPx(Context context, float sp) {
      final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
      return (int) (sp * fontScale + 0.5f);
   }



   public static void initAdaptiveScreenSize(Activity mainActivity) {
      DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
      Display defaultDisplay = mainActivity.getWindowManager().getDefaultDisplay();
      defaultDisplay.getMetrics(displayMetrics);
      Logger.log("Unit","initAdaptiveScreenSize:"+displayMetrics.widthPixels+"x"+displayMetrics.heightPixels+" scaledDensity:"+displayMetrics.scaledDensity+" density:"+displayMetrics.density,2);
      screenWidth = displayMetrics.widthPixels;
      screenHeight = displayMetrics.heightPixels;
      scaledDensity = displayMetrics.scaledDensity;
   }

   /**
    * Example on a 1440x2560 screen with scaledDensity 3.5: the short-edge ratio is 1.333 and the
    * long-edge ratio is 1.441. The smaller, 1.333, turns 30 px into 40, and 40 / 3.5 gives about
    * 11.43.
    */
   public static float scaleToScreen(float px){
      if(screenWidth == -1 || screenHeight == -1){
         Logger.log("Unit", "Not initial by initAdaptiveScreenSize",0);
         return -1;
      }
      int shortEdge = Math.min(screenWidth, screenHeight);
      int longEdge  = Math.max(screenWidth, screenHeight);

      // 根據基準尺寸計算短邊變化
      float shortEdgeRatio = shortEdge/1080f;
      // 根據基準尺寸計算長邊變化
      float longEdgeRatio  = longEdge/1776f;

      // 找出短邊與長邊的縮放比例中比較小的值
      float scaleRatio = shortEdgeRatio > longEdgeRatio ? longEdgeRatio : shortEdgeRatio;

      // 基準尺寸經縮放比例調整過後的像素尺寸
      float scaledPx   = scaleRatio*px;

      // 以 scaledDensity 將像素尺寸換算為 sp 單位
      float realPx = ScreenAdapter.ratioOf(scaledDensity, scaledPx);
      return realPx;
   }

   public static float ratioOf(float scale, float primaryPx) {
      return primaryPx / scale;
   }

}
