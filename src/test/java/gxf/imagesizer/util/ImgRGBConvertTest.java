/*
 * Builds small CMYK JPEGs with the ImageMagick convert and identify commands, which must be on the
 * path, then checks that covertRGB leaves a file ImageIO can read and that exeCommand runs a
 * mogrify command that changes the colorspace to one ending in RGB.
 */
package gxf.imagesizer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImgRGBConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The delimiter \A makes the whole output a single token.
		Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
		String out = scanner.hasNext() ? scanner.next().trim() : "";
		// The command's output becomes the failure message when its exit code isn't zero.
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	private File cmykJpeg(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		run("convert", "-size", "16x16", "xc:red", "-colorspace", "CMYK", file.getPath());
		assertEquals("CMYK", run("identify", "-format", "%[colorspace]", file.getPath()));
		return file;
	}

	@Test
	public void convertsCmykToRgb() throws Exception {
		File covert = cmykJpeg("covert.jpg");
		new ImgRGBConvert().covertRGB(covert.getPath());
		assertNotNull(ImageIO.read(covert));

		File exec = cmykJpeg("exec.jpg");
		new ImgRGBConvert().exeCommand("mogrify -colorspace RGB -quality 100 " + exec.getPath());
		assertTrue(run("identify", "-format", "%[colorspace]", exec.getPath()).endsWith("RGB"));
	}
}
