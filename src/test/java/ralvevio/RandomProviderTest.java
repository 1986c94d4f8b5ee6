/*
 * Runs as plain JUnit without Robolectric and checks that RandomProvider then gives a
 * PlatformRandom, whose nextInt(5, 10) yields a value from 5 through 9.
 */
package ralvevio;

import static org.junit.Assert.assertTrue;

import kotlin.random.Random;
import org.junit.Test;
import x9.PlatformRandom;

public class RandomProviderTest {
  @Test
  public void unknownSdkCountsAsRecent() {
    // Outside Android the SDK level can't be read.
    Random random = new RandomProvider().defaultRandom();
    assertTrue(random instanceof PlatformRandom);
    int n = random.nextInt(5, 10);
    assertTrue(n >= 5 && n < 10);
  }
}
