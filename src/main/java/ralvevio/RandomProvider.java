/*
 * Chooses the default random source: a PlatformRandom when the platform SDK level is 34 or above,
 * or unknown, and the superclass default otherwise. The level is read once, when SdkIntHolder is
 * first used.
 */
package ralvevio;

import kotlin.random.Random;
import p9.BaseRandomProvider;
import x9.PlatformRandom;

public class RandomProvider extends BaseRandomProvider {
   @Override
   public Random defaultRandom() {
      return this.isSdkAtLeast(34) ? new PlatformRandom() : super.defaultRandom();
   }

   // An unknown SDK level counts as recent enough.
   private final boolean isSdkAtLeast(int sdk) {
      Integer sdkInt = SdkIntHolder.SDK_INT;
      return sdkInt == null || sdkInt >= sdk;
   }

   private static final class SdkIntHolder {
      public static final Integer SDK_INT;

      static {
         // Read reflectively so this also loads outside Android.
         Integer sdkInt;
         try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            sdkInt = value instanceof Integer ? (Integer)value : null;
         } catch (Throwable ignored) {
            sdkInt = null;
         }

         // A missing, non-Integer or non-positive level becomes null, which isSdkAtLeast treats as
         // new enough.
         SDK_INT = sdkInt != null && sdkInt > 0 ? sdkInt : null;
      }
   }
}
