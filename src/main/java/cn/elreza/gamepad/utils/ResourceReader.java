package cn.elreza.gamepad.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file bundled with the SDK's classes (e.g. "/config.dat").
 */
public class ResourceReader {

	public static String read(String path) throws IOException {
		InputStream in = ResourceReader.class.getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		try {
			return FileUtils.readString(in);
		} finally {
			in.close();
		}
	}
}
