package tk.belriria.mtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import androidx.core.content.FileProvider;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInPn532Killer;

/** Starts the app as a user does: MainActivity first, then a screen from its button. */
public final class AppRun {
  private AppRun() {}

  /** A stand-in reader: 128 KiB flash, free bank 1 at 0x10000, firmware from file offset 0x1000, 4 KiB blocks. */
  public static StandInPn532Killer reader() {
    return new StandInPn532Killer(0x20000, 1, 0x10000, 0x1000, 0x1000);
  }

  /** MainActivity, with the reader attached with permission (or none attached). */
  public static MainActivity start(StandInPn532Killer reader) {
    MainActivity.usb2Pn532Killer = null;
    // FileProvider keeps the roots of its first use; each test has its own files directory.
    ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    if (reader != null) reader.attach(true);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** The screen the button of MainActivity opens. */
  public static <T extends Activity> ActivityController<T> open(MainActivity main, int button, Class<T> screen) {
    main.findViewById(button).performClick();
    return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
  }

  /** Runs the main looper (and its delayed posts) until the condition holds; work on Dispatchers.IO runs meanwhile. */
  public static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }

  public static BooleanSupplier shows(TextView view, String text) {
    return () -> view.getText().toString().contains(text);
  }
}
