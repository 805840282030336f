package kaos.core.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * Builds a 16-byte id from the adjusted time, a clock sequence and a 6-byte node value. It is
 * printed as 8-4-4-4-12 hex digits.
 */
public class UniqueIdentifier 
{
	/**
	 * These statics are shared by every instance, so each new id is compared against the time used
	 * for the previous one.
	 */
	static private Random randNum = new Random();

	static private short timeAdjust = 0; //if the time is "stuck" this increases

	static private long lastTime = 0; //the system time from the last call

	static private short clockSeq = 0; //the clock sequence chosen when the clock last went backwards

	static private boolean firstTime = true;

	static private short[] hardwareAddress = new short[6];

    short[] UniqueIdentifierBytes = new short[16]; //the UUID with it's information

    
	/**
	 * The first construction reads the node value from hardwareAddress.dat in the working
	 * directory. That file holds 12 hex characters, two per byte, so "0A" gives 10.
	 */
	public UniqueIdentifier() {
		//retrieve the hardware address of the machine
		if (firstTime) {

			try {
				//Get the current working directory
				String path = System.getProperty("user.dir");

				//Look for a file in that directory that tells me my hardware address
				File file = new File(path,"hardwareAddress.dat");

				FileInputStream fstream = new FileInputStream(file);

				//convert to DataInputStream so I can just read a byte
				DataInputStream in = new DataInputStream(fstream);

				//read the file assuming that it is hexadecimal encoded, two characters per byte
				char [] hex = new char[2];

				//get each byte 
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s1 = new String(hex);
				hardwareAddress[0] = (short)Integer.parseInt(s1,16);
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s2 = new String(hex);
				hardwareAddress[1] = (short)Integer.parseInt(s2,16);
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s3 = new String(hex);
				hardwareAddress[2] = (short)Integer.parseInt(s3,16);
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s4 = new String(hex);
				hardwareAddress[3] = (short)Integer.parseInt(s4,16);
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s5 = new String(hex);
				hardwareAddress[4] = (short)Integer.parseInt(s5,16);
				hex[0] = (char)in.readByte();
				hex[1] = (char)in.readByte();
				String s6 = new String(hex);
				hardwareAddress[5] = (short)Integer.parseInt(s6,16);
				// The flag is cleared only on success. After a failure the fixed fallback is used
				// and the file is read again on the next construction.
				firstTime = false;
			} catch (Exception e) {//Catch exception 
				//Easy way out - just set up bogus but semi-distinct value

				hardwareAddress[0] = 0x00;
				// Fixed fallback node bytes, used when the file is missing or malformed.
				hardwareAddress[1] = 0x00;
				hardwareAddress[2] = 0xAA;
				hardwareAddress[3] = 0xBB;
				hardwareAddress[4] = 0xCC;
				hardwareAddress[5] = 0xDD;
			
			}
		}


		//set the clock sequence number
        short clock_seq = clockSeq; //as long as the time in whole integer ticks isn't changing, this sequence #

		boolean problem = true; //am I having trouble computing the time?

		// Repeats only while the clock has not moved and timeAdjust is already at its limit, so
		// this spins until the clock advances.
		do { //keep looping until the current time can be told apart from the last one
			problem = false; //assume no problem...

			//get the system time
			long time = System.currentTimeMillis();

			if ( time < lastTime ) {
				// The clock went backwards, so a random clock sequence replaces the one used so far,
				// for this and later ids, and the adjustment is reset.
				clock_seq = clockSeq = (short)randNum.nextInt(); //set the actual clock sequence number

				timeAdjust = 0; //clear the timeAdjust back to zero 

			} else if (time > lastTime) {
				//Reduce timeAdjust by the number of ticks that it has moved...if the timer hasn't been
				//not enough ticks to make up for the change , increment the timeAdjust
				// Never more than timeAdjust itself, so a long gap (the first call, where lastTime is 0)
				// cannot overflow the short.
				timeAdjust -= Math.min((time-lastTime)-1, timeAdjust);

				// A forward move of the clock reduces timeAdjust by the elapsed milliseconds minus
				// one, floored at zero. For example, an adjustment of 5 with the clock 3 ms later
				// becomes 3.
				if (timeAdjust < 0 )
					timeAdjust = 0;
			} else {
				//am I maxed out yet?
				if (timeAdjust == 32767) {//is this so dumb I'm ashamed?
					// 32767 is the largest short. Beyond it, another call within the same
					// millisecond cannot get a distinct time.
					problem = true; //bummer
				} else { 
					timeAdjust++; //okay...do the best we can
				}
			}

			//are we able to differentiate the current time from the last time? 
		if (!problem) {
				//update last time, add the timeAdjust
				lastTime=time;
				
				// Within one millisecond, each call adds a larger adjustment, so the stored times
				// stay distinct.
				if (timeAdjust != 0)
					time += timeAdjust; //alter the time if it is non-zero
			


				//convert the current time into low, mid and hi values 
				UniqueIdentifierBytes[0] = (short)((time >>> 24) & (long)0xFF); //long int time_low;
				// Bytes 0-3 hold time bits 0-31, bytes 4-5 bits 32-47, and bytes 6-7 bits 48-59,
				// with byte 6 masked to 4 bits.
				UniqueIdentifierBytes[1] = (short)((time >>> 16) & (long)0xFF); 
				UniqueIdentifierBytes[2] = (short)((time >>> 8) & (long)0xFF);
				UniqueIdentifierBytes[3] = (short)((time >>> 0) & (long)0xFF);

				UniqueIdentifierBytes[4] = (short)((time >>> 40) & (long)0xFF); //short int time_mid;
				UniqueIdentifierBytes[5] = (short)((time >>> 32) & (long)0xFF); 

				UniqueIdentifierBytes[6] = (short)((time >>> 56) & (long)0xF); //int time_high_version;
				UniqueIdentifierBytes[7] = (short)((time >>> 48) & (long)0xFF); 

				// Clock sequence bits 8-13 with the top bit set. For example, 0x1234 gives 0x92
				// here and 0x34 in the next byte.
				UniqueIdentifierBytes[8] = (short)((((clock_seq & 0x3F00) >> 8) | 0x80) &0xFF); //char clock_seq_hi_variant;

				UniqueIdentifierBytes[9] = (short)(clock_seq &0xFF);  //char clock_seq_low;


		}
		} while (problem);

		//insert the hardware address obtained on first construction

		UniqueIdentifierBytes[10] = hardwareAddress[0];
		UniqueIdentifierBytes[11] = hardwareAddress[1];
		UniqueIdentifierBytes[12] = hardwareAddress[2];
		UniqueIdentifierBytes[13] = hardwareAddress[3];
		UniqueIdentifierBytes[14] = hardwareAddress[4];
		UniqueIdentifierBytes[15] = hardwareAddress[5];
	}

	/**
	 * 
	 * Get a string representation of the internal 128-bit UniqueIdentifier
	 * @return the string representation of the UniqueIdentifier 
	 */
	public String toString() {
		// Padding digit that makes every byte two hex characters. All bytes are 0-255, so there is
		// never a sign to pad around.
		String s = new String("0");

		int i;

		String h;

		String UUID = new String();

		//First grouping
		for (i = 0; i < 4; i++) {
			//get a hexidecimal representation of the byte
			h = Long.toHexString(UniqueIdentifierBytes[i]);

			//make sure every value takes 2 characters
			while (h.length() <2) {
				h = s.concat(h);
			}

			UUID = UUID.concat(h);

		}

		//dash the first 3 groups
		for (i = 4; i < 10; i++) {
			//insert the dash
			UUID = UUID.concat("-");

			//get a hexidecimal representation of the byte
			h = Integer.toHexString(UniqueIdentifierBytes[i++]);

			//make sure every value takes 2 characters
			while (h.length() <2) {
				h = s.concat(h);
			}

			UUID = UUID.concat(h);

			// i was already advanced on the line above, so this reads the second byte of the pair.
			// Each pass uses two bytes, giving the groups from bytes 4-5, 6-7 and 8-9.
			h = Integer.toHexString(UniqueIdentifierBytes[i]);

			//make sure every value takes 2 characters
			while (h.length() <2) {
				h = s.concat(h);
			}

			UUID = UUID.concat(h);	
		}

		//dash the last group()
		UUID = UUID.concat("-");

		//The end
		for (i = 10; i < 16; i++) {
			//get a hexidecimal representation of the byte
			h = Integer.toHexString(UniqueIdentifierBytes[i]);

			//make sure every value takes 2 characters
			while (h.length() <2) {
				h = s.concat(h);
			}

			UUID = UUID.concat(h);

		}

		return UUID;
	}
    
    public static String GenerateUID() {
        return new UniqueIdentifier().toString();
    }
}
