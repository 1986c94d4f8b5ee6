// Stand-in (Robolectric host): the system's document picker, choosing a file the app's FileProvider serves.
package standin;

import android.app.Activity;
import android.content.Intent;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public final class DocumentPicker {
  private DocumentPicker() {}

  /** Answers the activity's open-document request with a file of that name and content. */
  public static void pick(Activity activity, String name, byte[] content) throws IOException {
    File file = new File(activity.getExternalFilesDir(null), name);
    Files.write(file.toPath(), content);
    ShadowActivity shadow = Shadows.shadowOf(activity);
    Intent request = shadow.getNextStartedActivityForResult().intent;
    Intent result = new Intent().setData(FileProvider.getUriForFile(activity, "tk.belriria.mtools.provider", file));
    shadow.receiveResult(request, Activity.RESULT_OK, result);
  }

  /** Answers it with the user's cancel. */
  public static void cancel(Activity activity) {
    ShadowActivity shadow = Shadows.shadowOf(activity);
    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
  }
}
