package com.quanerex.web.minimizer;

import java.io.IOException;

public class MinimizerWriter {
		
	
	/**
	 * Writes the minimized version of the passed bytes in b
	 * into outputBuffer
	 * @param b - bytes to minimize
	 * @return the number of bytes written to outputBuffer
	 * @throws IOException 
	 */
	public int writeMinimized(byte[] b, int off, int len, byte[] outputBuffer) throws IOException {
		
		if(len <= 0) {
			return 0;
		}
		
		boolean skip = false;
		int indexAux = 0;
		for(int i = off; i < off + len -1 && i < b.length-1; i++) { //stops before the last element
			
			skip = false;
			char actual = (char)b[i];
			char next = (char)b[i+1];
						
			if(actual == '\n' || actual == '\r') {
				actual = ' '; //a line break counts as a space, so words stay apart
			}
			
			
			if(
				(actual == ' ' && next == '\r') 
			||  (actual == ' ' && next == '\n')
			||  (actual == '\t' && next == '\n')
			||  (actual == '\t' && next == '\r')
			||  ((actual == ' ' || actual == '\t') && (next == ' ' || next == '\t')) ) {
				skip = true;
			} 
			
			if(!skip) {
				outputBuffer[indexAux] = (byte)actual;
				indexAux++;
			}
		}
		
		if(b[len + off - 1] != ' ' && b[len + off - 1] != '\n' && b[len + off - 1] != '\r' && b[len + off - 1] != '\t') {
			outputBuffer[indexAux] = b[len + off - 1]; //keeps the last element unless it is whitespace
			indexAux++;
		}
		return indexAux;

		
		
	}
	

}
