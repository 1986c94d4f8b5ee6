/*
 * Tests the CRC calculator against its preset catalog. Each preset must reproduce its own check
 * value over the nine-byte check input, and only the requested length may count. Presets must be
 * found by short lowercase keys, and the hex helpers must format bytes.
 */
package crc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CrcTest {
  @Test
  public void everyPresetGivesItsCheckValue() {
    for (CrcParams preset : CrcCatalog.ALL) {
      // preset.name labels the failing preset in the assertion message.
      assertEquals(preset.name, preset.check, new CrcCalculator(preset).checksum(CrcCalculator.CHECK_INPUT, 9));
    }
    // Only the first len bytes count, as when a read buffer is reused.
    byte[] buffer = java.util.Arrays.copyOf(CrcCalculator.CHECK_INPUT, 16);
    // 0x29b1 is this preset's check value, so a changed byte past index 8 must not alter the
    // result when the length is 9.
    buffer[9] = 7;
    assertEquals(0x29b1, new CrcCalculator(CrcCatalog.CRC16_CCITT_FALSE).checksum(buffer, 9));
  }

  @Test
  public void presetsByNameAndHexHelpers() {
    // The sizes match only when every preset has its own key in the map.
    assertEquals(CrcCatalog.ALL.length, CrcCatalog.PRESETS_BY_NAME.size());
    assertSame(CrcCatalog.CRC_A, CrcCatalog.PRESETS_BY_NAME.get("crc16a"));
    assertSame(CrcCatalog.CRC16_X25, CrcCatalog.PRESETS_BY_NAME.get("crc16x25"));
    // Lookup is by short key only; the full catalogue-style name is absent.
    assertNull(CrcCatalog.PRESETS_BY_NAME.get("CRC-16/ARC"));
    CrcCalculator calculator = new CrcCalculator(CrcCatalog.CRC16_CCITT_FALSE);
    // hexSlice picks by index: 0 gives the high byte, 1 the low byte, 2 both.
    assertEquals("29", calculator.hexSlice(0x29b1, 0));
    assertEquals("b1", calculator.hexSlice(0x29b1, 1));
    assertEquals("29b1", calculator.hexSlice(0x29b1, 2));
    assertEquals("0a", calculator.hexByte(10));
  }
}
