// Stand-in (Robolectric host): lets the framework's tag technologies talk to a stand-in tag.
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Undoes the stock ShadowBasicTagTechnology (whose connect() only flips a flag and never marks the Tag
 * connected, so transceive()/readPages() throw "Call connect() first!"): runs the real framework code,
 * which talks to the Tag's INfcTag (our stand-in).
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowRealTagTechnology {
  @RealObject Object real;

  @Implementation protected void connect() throws IOException { reflector(Real.class, real).connect(); }
  @Implementation protected void close() throws IOException { reflector(Real.class, real).close(); }
  @Implementation protected boolean isConnected() { return reflector(Real.class, real).isConnected(); }

  @ForType(className = "android.nfc.tech.BasicTagTechnology")
  interface Real {
    @Direct void connect() throws IOException;
    @Direct void close() throws IOException;
    @Direct boolean isConnected();
  }
}
