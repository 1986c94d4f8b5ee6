package ixnotix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopier {
  private StreamCopier() {
  }

  /**
   * Copies what is left of {@code from} into {@code to}, and returns the number of bytes copied.
   */
  static long copy(InputStream from, OutputStream to) throws IOException {
    byte[] chunk = new byte[8192];
    long total = 0;
    int n;
    while ((n = from.read(chunk)) != -1) {
      to.write(chunk, 0, n);
      total += n;
    }
    return total;
  }
}
