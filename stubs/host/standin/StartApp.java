// The start under Robolectric, the app's host here: launches MainActivity with a stand-in
// PN532Killer attached (with permission) and a stand-in Ultralight tag in its field, and prints
// what the screen shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tk.belriria.mtools.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    StandInPn532Killer reader = new StandInPn532Killer(0x20000, 1, 0x10000, 0x1000, 0x1000);
    reader.tag = new StandInUltralight(new byte[] {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 16, null);
    reader.attach(true);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("[" + activity.getTitle() + "]");
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
