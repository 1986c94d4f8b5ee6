package pb;

import crc.CrcCalculator;
import crc.CrcCatalog;

/**
 * The checksum the reader keeps for each flash block: CRC-16/CCITT-FALSE.
 */
public class Crc {
    private final CrcCalculator calculator = new CrcCalculator(CrcCatalog.CRC16_CCITT_FALSE);

    public int checksum(byte[] data) {
        return (int) calculator.checksum(data, data.length);
    }
}
