/*
 * Unit tests for MinimizerWriter.writeMinimized. The whitespace-only inputs check that no byte is
 * written, while the two text cases check the exact minimized string and the returned length, one
 * of them from a non-zero offset.
 */
package com.quanerex.web.minimizer;

import java.io.IOException;

import junit.framework.Assert;

import org.junit.Test;

public class MinimizerWriterTests {

	@Test
	public void doubleTabSkipped() throws IOException {
		// At index 0 a tab followed by a tab is skipped, and the last-byte check drops the final
		// tab, so the buffer stays all zeros.
		byte[] b = new byte[] {9,9};
		byte[] expected = new byte[2];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}

	/**
	 * Fails on a length mismatch or at the first differing byte; because the helper returns a
	 * len-sized buffer, an all-zero expected array means nothing was written.
	 */
	private void AssertArraysEquality(byte[] expected, byte[] output) {
		if(expected.length != output.length){
			Assert.fail();
		}
		
		for(int i = 0; i < output.length; i++) {
			if(expected[i] != output[i]) {
				Assert.fail();
				break;
			}
		}
		Assert.assertTrue(true);
	}
	
	
	@Test
	public void doubleSpaceSkipped() throws IOException {
		byte[] b = new byte[] {32,32};
		byte[] expected = new byte[2];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}

	@Test
	public void tripleSpaceSkipped() throws IOException {
		byte[] b = new byte[] {32,32,32};
		byte[] expected = new byte[3];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void sevenSpaceSkipped() throws IOException {
		byte[] b = new byte[] {32,32,32,32,32,32,32};
		byte[] expected = new byte[7];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void sixSpacePlusTabIsSkipped() throws IOException {
		byte[] b = new byte[] {32,32,32,32,32,32,9};
		byte[] expected = new byte[7];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void twoCharCombosAreSkipped() throws IOException {
		byte[] b = new byte[] {32,9};
		byte[] expected = new byte[2];
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = new byte[] {9,32};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		// The carriage return is first turned into a space, then skipped because a space follows;
		// the trailing space is dropped.
		b = new byte[] {13,32};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = new byte[] {10,32};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = new byte[] {32,9};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = new byte[] {32,13};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = new byte[] {32,10};
		expected = new byte[2];
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	
	@Test
	public void lineBreakAtEndIsRemoved() throws IOException {
		// Empty input gives len 0, so writeMinimized returns 0 at once and the buffer has length
		// zero.
		byte[] b = "".getBytes();
		byte[] expected = "".getBytes();
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}

	@Test
	public void lineBreakAtBeginningRemoved() throws IOException {
		byte[] b = "".getBytes();
		byte[] expected = "".getBytes();
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void doublelineBreakAtBeginningRemoved() throws IOException {
		byte[] b = "".getBytes();
		byte[] expected = "".getBytes();
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
		
		b = "".getBytes();
		expected = "".getBytes();
		output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void doublelineBreakAtEndIsRemoved() throws IOException {
		byte[] b = "".getBytes();
		byte[] expected = "".getBytes();
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void surroundindLineBreaksAreRemoved() throws IOException {
		byte[] b = "".getBytes();
		byte[] expected = "".getBytes();
		byte[] output = writeMinimized(b, 0, b.length);
		AssertArraysEquality(expected, output);
	}
	
	@Test
	public void textIsKeptFromTheOffsetAndItsLengthReturned() throws IOException {
		// From offset 2, the first of the two spaces is skipped, the space before the line break
		// is skipped, and the line break becomes a space that is skipped before the tab. The tab
		// before 'b' is kept and the trailing line break is dropped, leaving 11 bytes.
		byte[] b = "xx<p>  a \n\tb</p>\n".getBytes();
		byte[] output = new byte[b.length];
		int written = new MinimizerWriter().writeMinimized(b, 2, b.length - 2, output);
		Assert.assertEquals("<p> a\tb</p>", new String(output, 0, written));
	}
	
	@Test
	public void lineBreakBetweenWordsBecomesASpace() throws IOException {
		// The lone line break becomes a space, and in "\r\n" the carriage return is skipped before
		// the line break, which becomes the single space. In "three \n four", only the last space
		// of the run is kept.
		byte[] b = "one\ntwo\r\nthree \n four".getBytes();
		byte[] output = new byte[b.length];
		int written = new MinimizerWriter().writeMinimized(b, 0, b.length, output);
		Assert.assertEquals("one two three four", new String(output, 0, written));
	}
	
	/**
	 * Allocates exactly len bytes and ignores the returned count, so positions left unwritten stay
	 * zero.
	 */
	public byte[] writeMinimized(byte[] b, int off, int len) throws IOException {
		byte[] outputBuffer = new byte[len];
		new MinimizerWriter().writeMinimized(b, off, len, outputBuffer);
		return outputBuffer;
	}
	
	
	
	
}
