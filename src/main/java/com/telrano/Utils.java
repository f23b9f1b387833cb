package com.telrano;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class Utils {

	/**
	 * Appends the lines, as they are and in order, to fileName inside directory, creating the
	 * directory when it is missing.
	 */
	public static void writeFileSql(List<String> lines, String directory, String fileName) throws Exception {

		BufferedWriter writer = null;

		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			writer = new BufferedWriter(new FileWriter(new File(dir, fileName), true));
			for (String line : lines) {
				writer.write(line);
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
