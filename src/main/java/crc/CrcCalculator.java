/*
 * Computes table-driven CRC checksums for the width, polynomial, init, reflection and xor-out held
 * in a CrcParams. The constructor derives a width mask and fills a 256-entry lookup table before
 * any checksum runs. checksum then seeds the register from init, bit-reversed when reflectOut is
 * set. It folds each byte through update and finally applies xorOut and the mask.
 */
package crc;

public class CrcCalculator {
   private long mask = -1L;
   private long[] table = new long[256];
   public byte width = 8;
   public static final byte[] CHECK_INPUT = new byte[]{49, 50, 51, 52, 53, 54, 55, 56, 57};
   public CrcParams params;

   public CrcCalculator(CrcParams params) {
      this.params = params;
      this.width = (byte)params.width;
      long widthMask;
      // In Java a long shift uses only six bits of its count, so 1L << 64 would wrap to 1 and give
      // a zero mask; full 64-bit width therefore takes all ones instead, and width 16 gives 65535.
      if (this.width < 64) {
         widthMask = (1L << this.width) - 1L;
      } else {
         widthMask = -1L;
      }

      this.mask = widthMask;
      this.initTable();
   }

   private long update(long crc, byte[] bytes, int offset, int len) {
      long current = crc;
      int i;
      if (this.params.reflectOut) {
         for(i = offset; i < offset + len; ++i) {
            // In the reflected form the register shifts right, and its low byte xored with the
            // input byte picks the entry; masking with 255 also strips the sign extension of a
            // negative byte.
            current = (current >>> 8 ^ this.table[(int)((bytes[i] ^ current) & 255L)]) & this.mask;
         }
      } else {
         // The non-reflected form indexes by the register's top byte, so the shift is width minus
         // 8, which is eight for width 16; widths under 8 clamp it to zero.
         int nShift = this.width - 8;
         int shift;
         if (nShift < 0) {
            shift = 0;
         } else {
            shift = nShift;
         }

         for(i = offset; i < offset + len; ++i) {
            current = (current << 8 ^ this.table[(int)((current >> shift ^ bytes[i]) & 255L)]) & this.mask;
         }
      }

      return current;
   }

   private void initTable() {
      for(int i = 0; i < this.table.length; ++i) {
         this.table[i] = this.computeTableEntry(i);
      }

   }

   /**
    * Example with width 16, poly 4129 and no reflection: index 1 starts as 256 and reaches the top
    * bit 32768 after seven rounds. The eighth round shifts it to 65536 and xors in 4129, and the
    * final mask cuts this to 4129.
    */
   private long computeTableEntry(int index) {
      long value = index;
      if (this.params.reflectIn) {
         value = BitOps.reverseBits(value, this.width);
      } else if (this.width > 8) {
         value <<= this.width - 8;
      }

      // t is the register's top bit; its value before each shift decides whether the polynomial is
      // xored in.
      long t = 1L << this.width - 1;

      for(int i = 0; i < 8; ++i) {
         long res = value & t;
         value <<= 1;
         if (res != 0L) {
            value ^= this.params.poly;
         }
      }

      if (this.params.reflectOut) {
         value = BitOps.reverseBits(value, this.width);
      }

      value &= this.mask;
      return value;
   }

   // Only the first len bytes are processed.
   public long checksum(byte[] bytes, int len) {
      long calculated;
      // When reflectOut is set the register runs reflected, so init is bit-reversed first. With
      // len 0 the result is just that start xored with xorOut, and a len past the array end throws
      // ArrayIndexOutOfBoundsException.
      if (this.params.reflectOut) {
         calculated = BitOps.reverseBits(this.params.init, this.width);
      } else {
         calculated = this.params.init;
      }

      calculated = this.update(calculated, bytes, 0, len);
      return (this.params.xorOut ^ calculated) & this.mask;
   }

   /**
    * Negative values print as eight hex digits because %x formats an int's two's-complement bits;
    * for example, -1 gives ffffffff.
    */
   public String hexByte(int b) {
      return String.format("%02x", b);
   }

   /**
    * Example: s = 10673 formats as 29b1, so pair 0 gives 29, pair 1 gives b1, and any other pair
    * gives all four digits; values above 65535 format wider, and the slices then take only the
    * leading four digits.
    */
   public String hexSlice(int s, int pair) {
      String formatted = String.format("%04x", s);
      String ret = "";
      switch(pair) {
      case 0:
         ret = formatted.substring(0, 2);
         break;
      case 1:
         ret = formatted.substring(2, 4);
         break;
      default:
         ret = ret.concat(formatted.substring(0, 2)).concat(formatted.substring(2, 4));
      }

      return ret;
   }
}
