/*
 * Holds the bit-reversal helper that CrcCalculator uses for reflected tables and reflected initial
 * values.
 */
package crc;

abstract class BitOps {
   /**
    * Mirrors the low width bits and drops any higher ones; for example, reverseBits(3, 4) sets
    * bits 3 and 2 and returns 12.
    */
   static long reverseBits(long param, int width) {
      long result = 0L;

      for(int i = width - 1; i >= 0; --i) {
         result |= (param & 1L) << i;
         param >>= 1;
      }

      return result;
   }
}
