/*
 * Checks ShieldWareSerializer by serializing values to bytes and reading them back. It covers each
 * supported scalar type, nested maps and lists, refused types, damaged or foreign-version buffers,
 * and a serialized map turned into a RemoteShieldWareException. Some types do not come back as
 * they went in: byte arrays return as Strings and lists as Object[].
 */
package ralsazo.shieldware;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ShieldWareSerializerTest {

	private final ShieldWareSerializer serializer = new ShieldWareSerializer();

	/**
	 * Serializes and then deserializes with the same serializer, so each check compares a value
	 * with what it reads back as.
	 */
	private Object roundTrip(Object value) throws IOException {
		return serializer.deserialize(serializer.serialize(value));
	}

	@Test
	public void eachTypeComesBack() throws IOException {
		// Values of both signs, from zero to near the int limits, must each come back as an equal
		// Integer.
		for (int i : new int[] {0, -10, 100, 101, -11, 300000, Integer.MAX_VALUE, Integer.MIN_VALUE + 1}) {
			assertEquals(Integer.valueOf(i), roundTrip(i));
		}
		for (long l : new long[] {0L, -1L, 1L << 40, Long.MIN_VALUE, Long.MAX_VALUE}) {
			assertEquals(Long.valueOf(l), roundTrip(l));
		}
		// Includes zero, the smallest subnormal and a value just below -MIN_NORMAL; Double.equals
		// compares bit patterns, so each must come back exact.
		for (double d : new double[] {1.0, -2.5, 0.1, 1e300, 3.14159e-200, 1.0 + Math.pow(2, -40), 0.0,
				Double.MIN_VALUE, -Double.MIN_NORMAL - Double.MIN_VALUE}) {
			assertEquals(Double.valueOf(d), roundTrip(d));
		}
		assertTrue(((Double) roundTrip(Double.NaN)).isNaN());
		assertEquals(Double.valueOf(Double.NEGATIVE_INFINITY), roundTrip(Double.NEGATIVE_INFINITY));
		assertEquals("héllo", roundTrip("héllo"));
		// A byte array comes back as a String, not as a byte[].
		assertEquals("abc", roundTrip("abc".getBytes("UTF8")));
		assertNull(roundTrip(null));
	}

	@Test
	public void mapInsideAListComesBackAsObjectArrays() throws IOException {
		Map inner = new HashMap();
		inner.put("Line", 7);
		inner.put("Data", new byte[] {65, 66});
		Map outer = new HashMap();
		outer.put("List", Arrays.asList(1, 2L, inner));
		outer.put("Price", 9.75);

		// The List becomes an Object[], the inner map's byte[] becomes a String, and Integer and
		// Long values keep their own types.
		Map back = (Map) roundTrip(outer);
		Object[] list = (Object[]) back.get("List");
		assertEquals(Integer.valueOf(1), list[0]);
		assertEquals(Long.valueOf(2), list[1]);
		assertEquals(Integer.valueOf(7), ((Map) list[2]).get("Line"));
		assertEquals("AB", ((Map) list[2]).get("Data"));
		assertEquals(Double.valueOf(9.75), back.get("Price"));
	}

	@Test
	public void unsupportedTypeIsRefused() throws IOException {
		try {
			serializer.serialize(Float.valueOf(1f));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void truncatedBufferAndOtherVersionAreRefused() throws IOException {
		byte[] whole = serializer.serialize(Arrays.asList("abcdef", 12345));
		try {
			// Cutting off the last three bytes leaves the buffer short, which deserialize reports
			// as an IOException.
			serializer.deserialize(Arrays.copyOf(whole, whole.length - 3));
			fail();
		} catch (IOException expected) {
		}
		// + binds before |, so the first byte becomes 11 | 0x80 = 0x8B, which deserialize must
		// refuse with a RuntimeException.
		whole[0] = (byte) (1 + 10 | 0x80);
		try {
			serializer.deserialize(whole);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void remoteExceptionIsRebuiltFromItsSerializedMap() throws IOException {
		Map frame = new HashMap();
		frame.put("Function", "inner");
		frame.put("File", "b.c");
		frame.put("Line", 20);
		Map data = new HashMap();
		data.put("Name", "NotFound");
		data.put("Item", "acct 42");
		data.put("Description", "no such account");
		data.put("Function", "outer");
		data.put("File", "a.c");
		data.put("Line", 10);
		data.put("TraceStack", new Object[] {frame});

		// The exception is built from the serialized bytes of the map, not from the map itself.
		RemoteShieldWareException e = new RemoteShieldWareException(serializer.serialize(data));
		assertEquals("NotFound", e.getName());
		assertEquals("no such account", e.getGeneralDescription());
		// The message joins Name and Item with " : ", while Description becomes the general
		// description.
		assertEquals("NotFound : acct 42", e.getMessage());
		assertEquals(Integer.valueOf(10), e.line);
		java.io.StringWriter out = new java.io.StringWriter();
		e.printStackTrace(new java.io.PrintWriter(out));
		// Each TraceStack frame is printed as "(Remote) at Function(File:Line)", here taken from
		// the inner frame.
		assertTrue(out.toString().contains("(Remote) at inner(b.c:20)"));
	}
}
