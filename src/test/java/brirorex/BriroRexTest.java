/*
 * Tests the BriroRex program end to end. Each run writes a task XML to a temporary file, launches
 * the program in a child JVM and compares its standard output plus exit code with the expected
 * status lines. The TIFF inputs are built with ImageIO, and each page gets its own size. A last
 * test calls getChild directly.
 */
package brirorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class BriroRexTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// runs the program as a user does; returns its output lines and, last, its exit code
	private String run(String tasks) throws Exception {
		File xml = tmp.newFile();
		Files.writeString(xml.toPath(), tasks);
		// The child gets this JVM's classpath so it can load BriroRex, and its stderr is discarded
		// so that only stdout reaches the comparison.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "brirorex.BriroRex",
				xml.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Output is read fully before waitFor, so a full pipe cannot leave the child blocked while
		// the test waits.
		String out = new String(p.getInputStream().readAllBytes());
		return out + p.waitFor();
	}

	private File tiff(int pages) throws Exception {
		File f = new File(tmp.getRoot(), "in.tif");
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
			w.setOutput(ios);
			// A write sequence is needed to put several images into one TIFF file.
			w.prepareWriteSequence(null);
			for (int i = 1; i <= pages; i++) {
				// Page i is 10*i wide and 20+i high, so page 3 is 30x23, and its size shows which
				// page an output came from.
				w.writeToSequence(new IIOImage(new BufferedImage(10 * i, 20 + i, BufferedImage.TYPE_INT_RGB), null, null), null);
			}
			w.endWriteSequence();
		}
		return f;
	}

	private String task(String name, String input, String output) {
		return "<task name=\"" + name + "\"><input>" + input + "</input><output>" + output + "</output></task>";
	}

	@Test
	public void tiff2JpgWritesOneJpegPerPage() throws Exception {
		File in = tiff(3);
		String out = new File(tmp.getRoot(), "out.v1.jpg").getPath();
		assertEquals("OK|3|" + in + "|Task: Tiff2Jpg - Completato.\n0", run("<tasks>" + task("Tiff2Jpg", in.getPath(), out) + "</tasks>"));
		for (int i = 1; i <= 3; i++) {
			// For out.v1.jpg the expected names put _0001 to _0003 before the last dot, and the
			// earlier dot in out.v1 stays as it is.
			BufferedImage page = ImageIO.read(new File(tmp.getRoot(), "out.v1_000" + i + ".jpg"));
			assertEquals(10 * i, page.getWidth());
			assertEquals(20 + i, page.getHeight());
		}
	}

	@Test
	public void unknownTaskIsReportedAndTheNextRuns() throws Exception {
		File in = tiff(1);
		String out = new File(tmp.getRoot(), "out.jpg").getPath();
		// An unknown task is expected to give KO|05 while the next task still runs and the exit
		// code stays 0.
		assertEquals("KO|05|Task: Png2Gif - Non implementato.\nOK|1|" + in + "|Task: Tiff2Jpg - Completato.\n0",
				run("<tasks>" + task("Png2Gif", "a", "b") + task("Tiff2Jpg", in.getPath(), out) + "</tasks>"));
	}

	@Test
	public void errorsEndTheRunWithExitOne() throws Exception {
		// Truncated XML is expected to give code 02 and end the run with exit code 1.
		String bad = run("<tasks><task>");
		assertEquals("KO|02|", bad.substring(0, 6));
		assertEquals('1', bad.charAt(bad.length() - 1));
		// An input file that does not exist is expected to give code 03.
		String missing = run("<tasks>" + task("Tiff2Jpg", new File(tmp.getRoot(), "none.tif").getPath(), "o.jpg") + "</tasks>");
		assertEquals("KO|03|", missing.substring(0, 6));
		assertEquals('1', missing.charAt(missing.length() - 1));
	}

	@Test
	public void getChildFindsANamedChildElement() throws Exception {
		Element task = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream("<task>x<input>a</input></task>".getBytes())).getDocumentElement();
		assertEquals("a", BriroRex.getChild(task, "input").getTextContent());
		// A child name that is absent gives null.
		assertNull(BriroRex.getChild(task, "output"));
	}
}
