/*
 * Checks how AppProperties.load parses text given as /res/phone.properties: load defines a fresh
 * copy of Owner in a loader that serves only that text and hands AppProperties an instance of it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** How AppProperties reads /res/phone.properties. */
public class AppPropertiesTest {

	/** An object whose class sees text as /res/phone.properties. */
	public static class Owner {
	}

	private static void load(final String text) throws Exception {
		final byte[] owner = Files.readAllBytes(Paths.get(Owner.class.getResource(
				"AppPropertiesTest$Owner.class").toURI()));
		// With a null parent, resources come only from this override; Class.getResourceAsStream
		// strips the leading slash, hence the name without one.
		class Loader extends ClassLoader {
			Loader() {
				super(null);
			}

			public InputStream getResourceAsStream(String name) {
				return name.equals("res/phone.properties")
						? new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) : null;
			}

			Object owner() throws Exception {
				return defineClass(null, owner, 0, owner.length).newInstance();
			}
		}
		AppProperties.load(new Loader().owner());
	}

	@Test
	public void loadStripsBlanksSkipsLinesWithoutEqualsAndKeepsTheLaterKey() throws Exception {
		// Blanks and tabs vanish even inside keys and values, so both LeftSoftKey lines match and
		// the later -16 wins; Last has no newline yet still counts.
		load("no equals here\n Left Soft\tKey = -6\r\nLeftSoftKey=-16\nName=pho ne\nSpeed=fast\nLast=-3");
		assertEquals(Integer.valueOf(-16), AppProperties.getInt("LeftSoftKey"));
		assertEquals("phone", AppProperties.strings.get("Name"));
		assertFalse(AppProperties.strings.containsKey("noequalshere"));
		assertNull(AppProperties.getInt("Speed"));
		assertEquals(Integer.valueOf(-3), AppProperties.getInt("Last"));

		load("Tail=-7\n");
		assertEquals(Integer.valueOf(-7), AppProperties.getInt("Tail"));
	}
}
