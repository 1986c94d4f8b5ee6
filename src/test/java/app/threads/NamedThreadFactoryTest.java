/*
 * Checks that NamedThreadFactory gives its threads the given name, leaves them at Android's
 * default priority, and rejects a null name with a NullPointerException carrying a fixed message.
 * Robolectric supplies Process on the JVM.
 */
package app.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Process;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {
  private String name;
  private int priority;

  @Test
  public void threadsGetTheNameAndRunAtDefaultPriority() throws InterruptedException {
    Thread thread = new NamedThreadFactory("reader-io").newThread(() -> {
      name = Thread.currentThread().getName();
      priority = Process.getThreadPriority(Process.myTid());
    });
    // join makes the fields written by the new thread visible before the asserts read them.
    thread.start();
    thread.join();
    assertEquals("reader-io", name);
    assertEquals(Process.THREAD_PRIORITY_DEFAULT, priority);
    assertEquals("Name must not be null",
        assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null)).getMessage());
  }
}
