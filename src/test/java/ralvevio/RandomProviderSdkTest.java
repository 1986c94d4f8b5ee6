/*
 * Checks, under Robolectric, that RandomProvider returns Kotlin's Random.Default when the platform
 * reports SDK level 33, by overwriting Build.VERSION.SDK_INT around a single call.
 */
package ralvevio;

import static org.junit.Assert.assertSame;

import android.os.Build;
import kotlin.random.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RandomProviderSdkTest {
  @Test
  public void belowSdk34TakesTheBaseRandom() {
    // The level is read once, when RandomProvider first asks for it.
    int sdk = Build.VERSION.SDK_INT;
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
    try {
      assertSame(Random.Default, new RandomProvider().defaultRandom());
    } finally {
      // Restoring in finally keeps the forced level from leaking into later tests, even when the
      // assertion fails.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }
}
