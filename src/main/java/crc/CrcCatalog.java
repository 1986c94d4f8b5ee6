/*
 * Defines twenty-three 16-bit CRC presets, a lookup map from compact lowercase keys to them, and
 * an array ALL that holds them in declaration order. Each preset receives its arguments as name,
 * width, poly, init, reflectIn, reflectOut, xorOut and check. The map and the array are filled
 * during class initialization, so they hold whatever objects the fields pointed to at that moment.
 */
package crc;

import java.util.HashMap;

public abstract class CrcCatalog {
   /**
    * In hex, poly 4129 is 0x1021 and init 65535 is 0xFFFF; with no reflection and no final xor,
    * CrcCalculator runs its shift-left branch from an all-ones register.
    */
   public static CrcParams CRC16_CCITT_FALSE = new CrcParams("CRC-16/CCITT-FALSE", 16, 4129L, 65535L, false, false, 0L, 10673L);
   /**
    * Reflected presets still give poly in unreflected form (32773 is 0x8005). CrcCalculator
    * reverses each table index and entry around its shift-left loop, and it also reverses init
    * before use.
    */
   public static CrcParams CRC16_ARC = new CrcParams("CRC-16/ARC", 16, 32773L, 0L, true, true, 0L, 47933L);
   public static CrcParams CRC16_AUG_CCITT = new CrcParams("CRC-16/AUG-CCITT", 16, 4129L, 7439L, false, false, 0L, 58828L);
   public static CrcParams CRC16_BUYPASS = new CrcParams("CRC-16/BUYPASS", 16, 32773L, 0L, false, false, 0L, 65256L);
   public static CrcParams CRC16_CDMA2000 = new CrcParams("CRC-16/CDMA2000", 16, 51303L, 65535L, false, false, 0L, 19462L);
   public static CrcParams CRC16_DDS_110 = new CrcParams("CRC-16/DDS-110", 16, 32773L, 32781L, false, false, 0L, 40655L);
   public static CrcParams CRC16_DECT_R = new CrcParams("CRC-16/DECT-R", 16, 1417L, 0L, false, false, 1L, 126L);
   public static CrcParams CRC16_DECT_X = new CrcParams("CRC-16/DECT-X", 16, 1417L, 0L, false, false, 0L, 127L);
   public static CrcParams CRC16_DNP = new CrcParams("CRC-16/DNP", 16, 15717L, 0L, true, true, 65535L, 60034L);
   public static CrcParams CRC16_EN_13757 = new CrcParams("CRC-16/EN-13757", 16, 15717L, 0L, false, false, 65535L, 49847L);
   public static CrcParams CRC16_GENIBUS = new CrcParams("CRC-16/GENIBUS", 16, 4129L, 65535L, false, false, 65535L, 54862L);
   public static CrcParams CRC16_MAXIM = new CrcParams("CRC-16/MAXIM", 16, 32773L, 0L, true, true, 65535L, 17602L);
   public static CrcParams CRC16_MCRF4XX = new CrcParams("CRC-16/MCRF4XX", 16, 4129L, 65535L, true, true, 0L, 28561L);
   /**
    * Because reflectOut is set, checksum starts from init bit-reversed over 16 bits, not from
    * 45738 as written.
    */
   public static CrcParams CRC16_RIELLO = new CrcParams("CRC-16/RIELLO", 16, 4129L, 45738L, true, true, 0L, 25552L);
   public static CrcParams CRC16_T10_DIF = new CrcParams("CRC-16/T10-DIF", 16, 35767L, 0L, false, false, 0L, 53467L);
   public static CrcParams CRC16_TELEDISK = new CrcParams("CRC-16/TELEDISK", 16, 41111L, 0L, false, false, 0L, 4019L);
   public static CrcParams CRC16_TMS37157 = new CrcParams("CRC-16/TMS37157", 16, 4129L, 35308L, true, true, 0L, 9905L);
   /**
    * xorOut 65535 flips all sixteen result bits after the last byte; USB and MODBUS differ only
    * there and in the stored check.
    */
   public static CrcParams CRC16_USB = new CrcParams("CRC-16/USB", 16, 32773L, 65535L, true, true, 65535L, 46280L);
   public static CrcParams CRC_A = new CrcParams("CRC-A", 16, 4129L, 50886L, true, true, 0L, 48901L);
   public static CrcParams CRC16_KERMIT = new CrcParams("CRC-16/KERMIT", 16, 4129L, 0L, true, true, 0L, 8585L);
   public static CrcParams CRC16_MODBUS = new CrcParams("CRC-16/MODBUS", 16, 32773L, 65535L, true, true, 0L, 19255L);
   public static CrcParams CRC16_X25 = new CrcParams("CRC-16/X-25", 16, 4129L, 65535L, true, true, 65535L, 36974L);
   public static CrcParams CRC16_XMODEM = new CrcParams("CRC-16/XMODEM", 16, 4129L, 0L, false, false, 0L, 12739L);
   /**
    * This is a raw HashMap built as an anonymous subclass with an instance initializer, so values
    * come back as Object and need a cast. Keys drop the dashes, slashes and capitals of the names,
    * and CRC_A is filed as crc16a, so a preset's name field is not itself a key.
    */
   public static HashMap PRESETS_BY_NAME = new HashMap() {
      {
         // Java runs static initializers in text order, so the preset fields above are already set
         // here; moving the map above them would store nulls.
         this.put("crc16ccittfalse", CrcCatalog.CRC16_CCITT_FALSE);
         this.put("crc16arc", CrcCatalog.CRC16_ARC);
         this.put("crc16augccitt", CrcCatalog.CRC16_AUG_CCITT);
         this.put("crc16buypass", CrcCatalog.CRC16_BUYPASS);
         this.put("crc16cdma2000", CrcCatalog.CRC16_CDMA2000);
         this.put("crc16dds110", CrcCatalog.CRC16_DDS_110);
         this.put("crc16dectr", CrcCatalog.CRC16_DECT_R);
         this.put("crc16dectx", CrcCatalog.CRC16_DECT_X);
         this.put("crc16dnp", CrcCatalog.CRC16_DNP);
         this.put("crc16en13757", CrcCatalog.CRC16_EN_13757);
         this.put("crc16genibus", CrcCatalog.CRC16_GENIBUS);
         this.put("crc16maxim", CrcCatalog.CRC16_MAXIM);
         this.put("crc16mcrf4xx", CrcCatalog.CRC16_MCRF4XX);
         this.put("crc16riello", CrcCatalog.CRC16_RIELLO);
         this.put("crc16t10dif", CrcCatalog.CRC16_T10_DIF);
         this.put("crc16teledisk", CrcCatalog.CRC16_TELEDISK);
         this.put("crc16tms37157", CrcCatalog.CRC16_TMS37157);
         this.put("crc16usb", CrcCatalog.CRC16_USB);
         this.put("crc16a", CrcCatalog.CRC_A);
         this.put("crc16kermit", CrcCatalog.CRC16_KERMIT);
         this.put("crc16modbus", CrcCatalog.CRC16_MODBUS);
         this.put("crc16x25", CrcCatalog.CRC16_X25);
         this.put("crc16xmodem", CrcCatalog.CRC16_XMODEM);
      }
   };
   /**
    * The preset fields are not final, so reassigning one later changes neither this array nor the
    * map; ALL itself is final, but its elements can still be replaced.
    */
   public static final CrcParams[] ALL;

   static {
      CrcParams[] presets = new CrcParams[]{
         CRC16_CCITT_FALSE,
         CRC16_ARC,
         CRC16_AUG_CCITT,
         CRC16_BUYPASS,
         CRC16_CDMA2000,
         CRC16_DDS_110,
         CRC16_DECT_R,
         CRC16_DECT_X,
         CRC16_DNP,
         CRC16_EN_13757,
         CRC16_GENIBUS,
         CRC16_MAXIM,
         CRC16_MCRF4XX,
         CRC16_RIELLO,
         CRC16_T10_DIF,
         CRC16_TELEDISK,
         CRC16_TMS37157,
         CRC16_USB,
         CRC_A,
         CRC16_KERMIT,
         CRC16_MODBUS,
         CRC16_X25,
         CRC16_XMODEM
      };
      ALL = presets;
   }
}
