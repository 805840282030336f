package KAoS.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**Generator of uuid-style identifiers built from a timestamp,
* a clock sequence and a hardware address.
*/
public class UniqueIdentifier {
    private static Random          randNum = new Random();
    private static short           timeAdjust = 0;
    private static long            lastTime = 0L;
    private static short           clockSequence = 0;
    private static boolean         firstTime = true;
    private static short[]         hardwareAddress = new short[6];
    
    /**
     * Sixteen values, each 0 to 255, kept as shorts so that 128 to 255 stay positive when printed
     * as hex.
     */
    short[] UniqueIdentifierBytes;
    
    /**
      * @return The identifier printed rfc style, such as
      *  f81d4fae-7dec-11d0-a765-00a0c91e6bf6
      */
    public String toString () {
        String zero = new String ("0");
        String tmp;
        String tmp2;
        String uuid = null;
        int i;
        //hex digits for 0-3 (8)
        uuid = new String();
        // Each value prints as two zero-padded hex digits, so 10 becomes "0a".
        for (i = 0; i < 4; i++){
            tmp = Long.toHexString ((int)UniqueIdentifierBytes[i]);
            while (tmp.length() < 2)
              tmp = zero.concat (tmp);
            uuid = uuid.concat (tmp);
        }

        // '-', and hex digits from 4-9 (12)
        for (i = 4; i < 10; i++){
            tmp = uuid.concat("-");
            tmp2 = Integer.toHexString ((int)UniqueIdentifierBytes[i++]);
            while (tmp2.length() < 2)
              tmp2 = zero.concat (tmp2);
            tmp = tmp.concat (tmp2);

            tmp2 = Integer.toHexString ((int)UniqueIdentifierBytes[i]);
            while (tmp2.length() < 2)
              tmp2 = zero.concat (tmp2);
            uuid = tmp.concat (tmp2);
        }
    
            // '-', and hex digits from teh 10-15 (6)
        tmp = uuid.concat("-");
        for(i = 10; i < 16; i++){
            tmp2 = Integer.toHexString ((int)UniqueIdentifierBytes[i]);
            while (tmp2.length() < 2)
              tmp2 = zero.concat (tmp2);
            tmp = tmp.concat (tmp2);
        }
    
        return tmp;                        
    }
  
    /**
      *  Entry point for the UniqueIdentifier generator.
      * @return A RFC standard print of the generated UID.
      */
    public static String GenerateUID ()
    {
      UniqueIdentifier SUID;
      SUID = new UniqueIdentifier();
      return(SUID.toString());
    }

    /**
     * Clock and address state is static and shared by every instance, and each call reads a fresh
     * timestamp.
     */
    public UniqueIdentifier() {
        // Stays zero until the clock is seen to go backwards, then keeps the sequence chosen then.
        short clockSeq=clockSequence;
        long timeStamp;
        boolean invalidClockTime;

        // Only a successful read clears firstTime, so after a failure every new identifier tries
        // the file again.
        if(firstTime)
        {
          try
          {

            // Read in hardwareAddress
            String currDirName = System.getProperty("user.dir");
            // Expects at least twelve ASCII hex digits read as six pairs, so "0a1b..." gives 0x0a,
            // 0x1b and so on.
            File datFile = new File(currDirName, "hardwareAddress.dat");
            FileInputStream iFileStream = new FileInputStream(datFile);
            DataInputStream iStream = new DataInputStream(iFileStream);
            char[] value= new char[2];
            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            String foo = new String(value);

            hardwareAddress[0] = (short) Integer.parseInt(foo,16);

            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            foo = new String(value);
            hardwareAddress[1] = (short) Integer.parseInt(foo,16);

            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            foo = new String(value);
            hardwareAddress[2] = (short) Integer.parseInt(foo,16);

            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            foo = new String(value);
            hardwareAddress[3] = (short) Integer.parseInt(foo,16);

            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            foo = new String(value);
            hardwareAddress[4] = (short) Integer.parseInt(foo,16);

            value[0] = (char) iStream.readByte();
            value[1] = (char) iStream.readByte();
            foo = new String(value);
            hardwareAddress[5] = (short) Integer.parseInt(foo,16);

            firstTime = false;
          } catch (Exception e) {
            // Any read or parse failure replaces all six entries with this fixed address.
            hardwareAddress[0] = 0x00;
            hardwareAddress[1] = 0x00;
            hardwareAddress[2] = 0xDE;
            hardwareAddress[3] = 0xAD;
            hardwareAddress[4] = 0xBE;
            hardwareAddress[5] = 0xEF;
          }
        }

        do{
          invalidClockTime=false;
          // Read in time stamp
          timeStamp = System.currentTimeMillis();

          // If the clock went backwards, pick a new random clock sequence;
          //    if this tick is not unique, nudge it with timeAdjust
          if(timeStamp < lastTime){
            // A new random sequence keeps identifiers distinct after the clock has been set back.
            clockSequence=(short)randNum.nextInt();
            clockSeq=clockSequence;
            timeAdjust = 0;
          } else if (timeStamp > lastTime + timeAdjust) {
            timeAdjust = 0;
          } else if (timeStamp > lastTime) {
            // Still within stamps already handed out, so continue one past the last one.
            timeAdjust = (short)(lastTime + timeAdjust - timeStamp + 1);
          } else if (timeAdjust == 32767) {
            //all adjustment values are used up; wait for the next tick
            invalidClockTime=true;
          } else {
            // Same millisecond as the last identifier, so the second one in a tick is stamped 1 ms
            // ahead and the third 2 ms ahead.
            timeAdjust++;
          }
        } while(invalidClockTime==true);

        // Stores the raw clock value, before the adjustment is added.
        lastTime = timeStamp;
        
        if( timeAdjust != 0 ){
          timeStamp = timeStamp + (long)timeAdjust;
        }

        // Create hex array
        UniqueIdentifierBytes = new short[16];

        // Set 32 LSB of time  (in UNIX format)
        UniqueIdentifierBytes[0] = (short)((timeStamp >>> 24)& 0xFF);
        // The millisecond stamp is laid out most significant byte first, so for bits 0-31 the
        // value 0x12345678 gives 12 34 56 78.
        UniqueIdentifierBytes[1] = (short)((timeStamp >>> 16)& 0xFF);
        UniqueIdentifierBytes[2] = (short)((timeStamp >>> 8)& 0xFF);
        UniqueIdentifierBytes[3] = (short)(timeStamp & 0xFF);
        
        // set mid 16 bits of time
        UniqueIdentifierBytes[4] = (short)((timeStamp >>> 40)& 0xFF);
        // Bytes 4-5 take bits 32-47, byte 6 only bits 56-59 and byte 7 bits 48-55, so the high
        // nibble of byte 6 is always zero.
        UniqueIdentifierBytes[5] = (short)((timeStamp >>> 32)& 0xFF);

        // low 4 bits of the top byte of the time stamp
        UniqueIdentifierBytes[6] = (short)((timeStamp >>> 56)& 0x0F);

        // and paste bits 48-55 of time stamp
        UniqueIdentifierBytes[7] = (short)((timeStamp >>> 48)& 0xFF);
        
        // Force MSB and 0 the MSB of clk seq
        UniqueIdentifierBytes[8] = (short)(((((clockSeq & 0x3F00) >> 8) | 0x80) ) & 0xFF);
        
        //Copy rest of clock into buffer
        UniqueIdentifierBytes[9] = (short)(clockSeq&0xFF);
        
        //Copy in the 6 bytes of hardware address
        UniqueIdentifierBytes[10] = hardwareAddress[0];
        // Byte 8 above is always 0x80 to 0xBF: clockSeq 0x1234 gives 0x92 and byte 9 0x34. The
        // address bytes follow unchanged.
        UniqueIdentifierBytes[11] = hardwareAddress[1];
        UniqueIdentifierBytes[12] = hardwareAddress[2];
        UniqueIdentifierBytes[13] = hardwareAddress[3];
        UniqueIdentifierBytes[14] = hardwareAddress[4];
        UniqueIdentifierBytes[15] = hardwareAddress[5];
    }
}
