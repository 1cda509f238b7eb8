/*
 * Wraps a servlet response so that bytes written through either its output stream or its writer
 * pass through one MinimizerWriter before reaching the real response. The writer encodes its
 * characters and hands them to the wrapping stream, so both paths meet in write(byte[], int, int).
 * When the flag given at construction is set, a timing comment follows each minimized write.
 */
package com.quanerex.web.minimizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

// Minimizes each write as it comes and hands it on to the real response; it keeps no buffer of its own.
public class HtmlResponseWrapper extends HttpServletResponseWrapper {
	private final boolean mostrarTiempo;
	private final MinimizerWriter minimizer = new MinimizerWriter();

	public HtmlResponseWrapper(HttpServletResponse response, boolean mostrarTiempo) {
		super(response);
		this.mostrarTiempo = mostrarTiempo;
	}

	// The length of the unminimized body would be wrong: the container works out the real one.
	@Override
	public void setContentLength(int len) {
	}

	@Override
	public void setContentLengthLong(long len) {
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		final ServletOutputStream out = super.getOutputStream();
		return new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				// A single byte takes the same path as an array, so it is minimized and, with
				// timing on, timed on its own.
				write(new byte[] {(byte)b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				long start = System.nanoTime();
				// The buffer is only len bytes, so writeMinimized must never produce more bytes
				// than it reads; its return value says how many to send.
				byte[] outputBuffer = new byte[len];
				int written = minimizer.writeMinimized(b, off, len, outputBuffer);
				// Measured before the write to out, so the figure covers minimizing alone, not
				// sending.
				long elapsed = System.nanoTime() - start;
				out.write(outputBuffer, 0, written);
				if(mostrarTiempo) {
					out.print("<!-- minimized in " + elapsed + " ns -->");
				}
			}

			@Override
			public void flush() throws IOException {
				out.flush();
			}

			@Override
			public void close() throws IOException {
				out.close();
			}

			@Override
			public boolean isReady() {
				return out.isReady();
			}

			@Override
			public void setWriteListener(WriteListener writeListener) {
				out.setWriteListener(writeListener);
			}
		};
	}

	// Encodes each write in the response's charset, which it declares as the container's own writer does.
	@Override
	public PrintWriter getWriter() throws IOException {
		final String charset = getCharacterEncoding();
		setCharacterEncoding(charset);
		// This wrapper's stream, not the container's, so text written through the writer is
		// minimized too.
		final ServletOutputStream out = getOutputStream();
		return new PrintWriter(new Writer() {
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				byte[] b = new String(cbuf, off, len).getBytes(charset);
				out.write(b, 0, b.length);
			}

			@Override
			public void flush() throws IOException {
				out.flush();
			}

			@Override
			public void close() throws IOException {
				out.close();
			}
		});
	}
}
