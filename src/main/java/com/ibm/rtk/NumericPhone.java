package com.ibm.rtk;

//
// phone dial pad translator
//

public final class NumericPhone
	implements Transcode {

	/**
	 * Each string lists, in cycle order, the characters one digit key produces on repeated
	 * presses.
	 */
	static String[] low = {
		" 0",
		" 1.@/:',?!-_#*\"$%&+;=\\()<>[]",
		"abc2",
		"def3",
		"ghi4",
		"jkl5",
		"mno6",
		"pqrs7",
		"tuv8",
		"wxyz9"
	};

	static String[] upper = {
		" 0",
		" 1.@/:',?!-_#*\"$%&+;=\\()<>[]",
		"ABC2",
		"DEF3",
		"GHI4",
		"JKL5",
		"MNO6",
		"PQRS7",
		"TUV8",
		"WXYZ9"
	};

	/**
	 * Static, so the cycle position is shared by every instance.
	 */
	static int previndex = 0;
	static int prevkeycode = 0;

	/**
	 * prevkey is the previously pressed key; a different key restarts the cycle. Non-digits return 0
	 * and reset it.
	 */
	public final int range(int keycode, int prevkey, boolean toupper) {
		String[] table;

		if(toupper == false) {
			table = low;
		} else {
			table = upper;
		}

		if(keycode >= '0' && keycode <= '9') {
			if(prevkey != keycode) {
				previndex = 0;
			}
			try {
				return(table[keycode-'0'].charAt(previndex++));
			} catch(Exception e) {
				// wrap around to the first character of the key
				previndex = 0;
				return(table[keycode-'0'].charAt(previndex++));
			}
		}
		previndex = 0;

		return(0);
	}
}
