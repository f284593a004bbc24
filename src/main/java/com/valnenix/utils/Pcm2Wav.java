/*
 * Writes a WAV file by putting a 44-byte little-endian RIFF header in front of the raw PCM bytes,
 * which are copied unchanged. The audio is assumed to be 8000 Hz, mono, 16-bit. The header sizes
 * come from the input file length, measured before copying starts.
 */
package com.valnenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PCM（8000Hz，单声道，16 位）转 WAV
 */
public class Pcm2Wav {
	private static final int RATE = 8000, CHANNELS = 1, BITS = 16;

	public void convertAudioFiles(String pcmPath, String wavPath) throws IOException {
		// The cast to int limits input to files under 2 GiB.
		int len = (int) new File(pcmPath).length();
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// For 16000 bytes, which is one second of audio, the RIFF size is 36+16000=16036. The byte
		// rate is 8000*1*16/8=16000, the block align is 2 and the data size is 16000.
		header.put("RIFF".getBytes()).putInt(36 + len).put("WAVE".getBytes()).put("fmt ".getBytes())
				.putInt(16).putShort((short) 1).putShort((short) CHANNELS).putInt(RATE)
				.putInt(RATE * CHANNELS * BITS / 8).putShort((short) (CHANNELS * BITS / 8))
				.putShort((short) BITS).put("data".getBytes()).putInt(len);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(pcmPath);
			out = new FileOutputStream(wavPath);
			out.write(header.array());
			byte[] buf = new byte[4096];
			// read returns -1 at end of file, which ends the copy loop.
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
}
