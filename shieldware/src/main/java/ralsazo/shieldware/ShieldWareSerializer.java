/*
 * Encodes nulls, strings, byte arrays, arrays, lists, maps, integers, longs and doubles into a
 * compact tagged byte format and reads them back. Every value is written as a type id, a subtype
 * length, the subtype bytes and a payload, with all integers in the variable-length
 * encodeInt/decodeInt scheme; serialize puts a version number before the top-level value and
 * deserialize rejects any other. Containers recurse through serializeObject and deserializeObject,
 * and doubles are split into sign flags, a binary exponent from ilogb and 32-bit mantissa words
 * that deserializeFloat rebuilds with scalbn.
 */
package ralsazo.shieldware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShieldWareSerializer {
    
    /**
     * Written first by serialize; deserialize throws a RuntimeException for any other value.
     */
    static final protected int SERIALIZE_VERSION = 2;

    /**
     * 0
     * &nbsp;
     */
    static final public int INVALID_ID =     0;
    /**
     * 1
     * &nbsp;
     */
    static final public int INT_ID =         1;
    /**
     * 2
     * &nbsp;
     */
    static final public int LONG_ID =     	 2;
    /**
     * 3
     * &nbsp;
     */
    static final public int FLOAT_ID =       3;
    /**
     * 4
     * &nbsp;
     */
    static final public int BYTEARRAY_ID =   4;
    /**
     * 5
     * &nbsp;
     */
    static final public int STRING_ID =      5;
    /**
     * 6
     * &nbsp;
     */
    static final public int LIST_ID =        6;
    /**
     * 7
     * &nbsp;
     */
    static final public int DICTIONARY_ID =  7;
    /**
     * 128
     * &nbsp;
     */
    static final public int USER_BASE_ID =   128;

    /**
     * Flag bits in the first integer of a FLOAT_ID payload; SIGN_BIT joins INF_BIT for negative
     * infinity, and ZERO_BIT makes deserializeFloat return +0.0.
     */
    static final protected int SIGN_BIT = 0x08;
    static final protected int INF_BIT  = 0x04;
    static final protected int NAN_BIT  = 0x02;
    static final protected int ZERO_BIT = 0x01;

    
    /**
     * Empty subtype given to every nested key, value and element, so each writes a subtype length
     * of zero.
     */
    static public final byte[] noSubtype = new byte[0];
    
    /**
     * Reads in chunks of at most 8192 bytes, so the buffer grows only as data actually arrives
     * instead of being sized from the declared length; a negative length is a format error, and a
     * short stream ends in the EOFException from readFully.
     */
    private static byte[] readBytes(DataInput s, int len) throws IOException {
        if (len < 0) {
            throw new IOException("serial format error");
        }
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            s.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    
    /**
     * Returns the unbiased binary exponent of x, read from the IEEE 754 exponent field with the
     * sign masked off; for 8.0 the high word is 0x40200000, whose top bits give 0x402 = 1026,
     * minus 1023 is 3. Zero gives -Integer.MAX_VALUE, infinities and NaN give Integer.MAX_VALUE.
     */
    static public int ilogb(double x) {
        long bits = Double.doubleToLongBits(x);
        int  hbits = (int) (bits>>32) & 0x7fffffff;
        if (hbits<0x00100000) {
            int lbits = (int) (bits & 0xFFFFFFFF);
            if ((hbits|lbits)==0) 
                return -Integer.MAX_VALUE;
            // For subnormals each left shift until the top bit sets counts one leading zero,
            // lowering the result below -1022, or below -1043 when the whole high word is zero.
            if (hbits==0) {
                int z = -1043;
                for (int i=lbits; i>0; i<<=1) z -= 1;
                return z;
            } else {
                int z = -1022; 
                for (int i= hbits<<11; i>0; i<<=1) z -= 1;
                return z; 
            }
        } else if (hbits<0x7ff00000) {
            return (hbits>>20) - 1023;
        } else {
            return Integer.MAX_VALUE;
        }
    }
    
    /**
     * Multiplies by a power of two, rounding once, so that subnormals scale too (Math.pow(2, n)
     * alone overflows above n = 1023 and underflows below n = -1074).
     */
    static public double scalbn (double x, int n) {
        return Math.scalb (x, n);
    }
    
    
    /**
     * Values from -10 to 100 take one byte, the value plus 10 with the top bit set, so 5 becomes
     * 0x8F. Larger magnitudes get a sign byte (0 or 1, top bit clear) and then 7-bit groups from
     * most to least significant, every group but the last marked with 0x80; 200 becomes 00 81 48.
     */
    protected void encodeInt(DataOutput s, int i) throws IOException {
        byte[] buff = new byte[8];
        int b = 7;
        if ( (i < -10) || 
             (i > 100) ) {
            int sign = 0x00;
            if (i < 0) {
                sign = 0x01;
                i = -i;
            }
            int neg = 0x00;
            // Fills buff from the end backwards, so the lowest group, written first, is the only
            // one without the continuation bit.
            do {
                byte ib = (byte) ((i & 0x7F) | neg);
                i = i >>> 7;
                neg = 0x80;
                buff[b--] = ib; 
            } while ( i != 0 ); 
            buff[b] = (byte) sign;
        } else {
            buff[b] = (byte) ((i+10) | 0x80);
        }
        s.write(buff, b, 8-b);
    }
    
    /**
     * Mirrors encodeInt: a first byte with the top bit set is a small value (0x8F gives 5);
     * otherwise it is the sign byte, and groups are shifted in until one lacks the top bit, so 00
     * 81 48 gives 1 and then (1 << 7) | 72 = 200.
     */
    protected int decodeInt(DataInput s) throws IOException {
        int i = 0;
        int c = s.readByte();
        if ( (c & 0x80) == 0) {
            boolean sign = (c != 0);
            c = s.readByte();
            while ( (c & 0x80) != 0) {
                i = (i << 7) | (c & 0x7F);
                c = s.readByte();
            }
            i = (i << 7) | (c & 0x7F);
            return (sign) ? -i : i;
        } else {
            i = (c & 0x7F) - 10;
            return i;
        }
    }
    
    public void serialize(DataOutput s, Object obj) throws IOException {
    	encodeInt(s, SERIALIZE_VERSION);
        serializeObject(s, obj, noSubtype);
    }

    public byte[] serialize(Object obj) throws IOException {
    	ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(byteArray);
    	serialize(s,obj);
    	return byteArray.toByteArray(); 
    }
    
    public Object deserialize(DataInput s) throws IOException {
    	int version = decodeInt(s);
    	if (version != SERIALIZE_VERSION) {
    		throw new RuntimeException("serial format error");
    	}
        return deserializeObject(s);
    }

    public Object deserialize(byte[] byteArray) throws IOException {
        ByteArrayInputStream s = new ByteArrayInputStream(byteArray);
        return deserialize(new DataInputStream(s));
    }
    
    /**
     * String is checked before the generic array test and byte[] before Object[], because a byte[]
     * is also an array but cannot be cast to Object[]. Strings go out as UTF-8 bytes under
     * BYTEARRAY_ID and lists as their toArray contents; any other type throws a RuntimeException
     * carrying its toString.
     */
    protected void serializeObject(DataOutput s, Object obj, byte[] subtype) throws IOException {
        if (obj == null) {
            serializeInvalid(s, subtype);
        } else if (obj instanceof String) {
            serializeByteArray(s, ((String) obj).getBytes("UTF8"), subtype);
        } else if (obj instanceof byte[]) {
            serializeByteArray(s, (byte[])obj, subtype);
        } else if (obj.getClass().isArray()) {
            serializeArray(s, (Object[])obj, subtype);
        } else if (obj instanceof Map) {
            serializeMap(s, (Map)obj, subtype);
        } else if (obj instanceof List) {
            serializeArray(s, ((List)obj).toArray(), subtype);
        } else if (obj instanceof Integer) {
            serializeInteger(s, ((Integer)obj).intValue(), subtype);
        } else if (obj instanceof Long) {
            serializeLong(s, ((Long)obj).longValue(), subtype);
        } else if (obj instanceof Double) {
            serializeDouble(s, ((Double)obj).doubleValue(), subtype);
        } else {
            throw new RuntimeException(obj.toString());
        }
    }
    
    /**
     * Reads the header every serialize method writes (type id, subtype length, subtype bytes); the
     * subtype is passed on but no decoder uses it.
     */
    protected Object deserializeObject(DataInput s) throws IOException {
        int t = decodeInt(s);
        int subtypeSize = decodeInt(s);
        byte[] subtype = readBytes(s, subtypeSize);
        return deserializeSwitch(s, t, subtype);
    }
    
    protected Object deserializeSwitch(DataInput s, int t, byte[] subtype) throws IOException {
        Object res = null;
        // Ids without a case, including STRING_ID and those from USER_BASE_ID up, return null
        // without reading any payload.
        switch (t) {
            case INVALID_ID:
                res = deserializeInvalid(s, subtype);
                break;
            case INT_ID:
                res = deserializeInteger(s, subtype);
                break;
            case LONG_ID:
                res = deserializeLong(s, subtype);
                break;
            case FLOAT_ID:
                res = deserializeFloat(s, subtype);
                break;
            case BYTEARRAY_ID:
                res = deserializeByteArray(s, subtype);
                break;
            case LIST_ID:
                res = deserializeList(s, subtype);
                break;
            case DICTIONARY_ID:
                res = deserializeDictionary(s, subtype);
                break;
        }
        return res;
    }
    
    protected void serializeInvalid(DataOutput s, byte[] subtype) throws IOException {
        encodeInt(s, INVALID_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
    }
    
    protected Object deserializeInvalid(DataInput s, byte[] subtype) throws IOException {
        return null;
    }
    
    protected void serializeInteger(DataOutput s, int i, byte[] subtype) throws IOException {
        encodeInt(s, INT_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        encodeInt(s, i);
    }
    
    protected void serializeLong(DataOutput s, long l, byte[] subtype) throws IOException {
        encodeInt(s, LONG_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        // A long goes out as two ints: 0x100000005 becomes high 1 and low 5.
        int highOrder = (int) (l >>> 32);
        encodeInt(s, highOrder);            
        int lowOrder = (int) (l & 0xFFFFFFFF);
        encodeInt(s, lowOrder);            
    }
    
    protected Object deserializeInteger(DataInput s, byte[] subtype) throws IOException {
        int i = decodeInt(s);
        return new Integer(i);
    }
    
    protected Object deserializeLong(DataInput s, byte[] subtype) throws IOException {
        int highOrder = decodeInt(s);
        int lowOrder = decodeInt(s);
        // The mask stops a negative low half from sign-extending over the high half when the two
        // are joined.
        long l = ((long) highOrder << 32) | (lowOrder & 0xFFFFFFFFL);
        return new Long(l);
    }    
    
    protected void serializeByteArray(DataOutput s, byte[] b, byte[] subtype) throws IOException {
        encodeInt(s, BYTEARRAY_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        encodeInt(s, b.length);
        s.write(b);
    }

    /**
     * Every byte array is decoded as UTF-8 text, so both strings and byte[] values come back as
     * String.
     */
    protected Object deserializeByteArray(DataInput s, byte[] subtype) throws IOException {
        int len = decodeInt(s);
        byte[] b = readBytes(s, len);
        return new String(b,  "UTF8");
    }

    protected void serializeMap(DataOutput s, Map dict, byte[] subtype) throws IOException {
        encodeInt(s, DICTIONARY_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        // Writes the key count, then each key followed by its value; deserializeDictionary reads
        // the same number of pairs into a HashMap, where a repeated key keeps the last value.
        Set keys = dict.keySet();
        encodeInt(s, keys.size());
        Iterator keyList = keys.iterator();
        while (keyList.hasNext()) {
            Object key = keyList.next();
            serializeObject(s, key, noSubtype);
            Object val = dict.get(key);
            serializeObject(s, val, noSubtype);
        }
    }
    
    protected Object deserializeDictionary(DataInput s, byte[] subtype) throws IOException {
        int size = decodeInt(s);
        Map dict = new HashMap();
        for (int k = 0; k < size; ++k) {
            Object key = deserializeObject(s);
            Object val = deserializeObject(s);
            dict.put(key, val);
        }
        return dict;
    }
    
    protected void serializeArray(DataOutput s, Object[] list, byte[] subtype) throws IOException {
        encodeInt(s, LIST_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        int size = list.length;
        encodeInt(s, size);
        for (int k = 0; k < size; ++k) {
            Object obj = list[k];
            serializeObject(s, obj, noSubtype);
        }
    }
    
    /**
     * A negative count is rejected; elements come back as an Object[] whether an array or a List
     * was sent.
     */
    protected Object deserializeList(DataInput s, byte[] subtype) throws IOException {
        int size = decodeInt(s);
        if (size < 0) {
            throw new IOException("serial format error");
        }
        ArrayList list = new ArrayList();
        for (int k = 0; k < size; ++k) {
            list.add(deserializeObject(s));
        }
        return list.toArray();
    }

    protected void serializeDouble(DataOutput s, double d, byte[] subtype) throws IOException {
        encodeInt(s, FLOAT_ID);
        encodeInt(s, subtype.length);
        s.write(subtype);
        if (Double.isNaN(d)) {
            encodeInt(s, NAN_BIT);
            return;
        }
        if (d == Double.NEGATIVE_INFINITY) {
            encodeInt(s, INF_BIT | SIGN_BIT);
            return;
        }
        if (d == Double.POSITIVE_INFINITY) {
            encodeInt(s, INF_BIT);
            return;
        }
        if (d < 0) {
            encodeInt(s, SIGN_BIT);
            d = -d;
        }
        else
            encodeInt(s, 0);
            
        // normalized lies in [0.5, 1): for 1.5, ilogb gives 0 and scaling by 2^-1 yields 0.75.
        int exponentBits = ilogb(d);
        double normalized = scalbn(d, -exponentBits - 1);
        int mantissaBytes[] = new int[8];
        int nbytes = 0;
        int shift = 24;
        // Peels off eight mantissa bytes by multiplying by 256 and taking the whole part. shift
        // restarts at 24 every fourth byte so that four bytes pack big-endian into one int word,
        // and nbytes marks the last nonzero byte; for 0.75 the first byte is 192 and nbytes is 1.
        for (int i = 0; i < 8; ++i) {
            if (shift < 0) shift = 24;
            normalized *= 256;
            long wholePart = (long) normalized;
            int mantissaByte = (int) (wholePart & 0xFFFFFFFF);
            normalized -= mantissaByte;
            mantissaByte &= 0xFF;
            mantissaByte <<= shift;  
            mantissaBytes[i] = mantissaByte;
            if (wholePart != 0) nbytes = i + 1;
            shift -= 8;
        }
        // The exponent is moved so the used bytes read as a whole number: 1.5 gives shifted = 0 +
        // 1 - 8 = -7, meaning 192 times 2^-7.
        int skip = nbytes * 8;
        int shifted = exponentBits + 1 - skip;
        encodeInt(s, shifted);
        // nbytes / 4 + 1 words are sent, enough to cover byte index nbytes - 1; for 1.5 that is
        // one word, 0xC0000000.
        int lastWord = nbytes / 4;
        encodeInt(s, lastWord + 1);
        for (int i = 0; i < (lastWord + 1) * 4; i += 4)
            encodeInt(s, mantissaBytes[i] | mantissaBytes[i+1] | mantissaBytes[i+2] | mantissaBytes[i+3]);
    }

    protected Object deserializeFloat(DataInput s, byte[] subtype) throws IOException {
        int signbits = decodeInt(s);
        if ((signbits & ZERO_BIT) != 0) {
            return new Double(+0.0);
        }
        if ((signbits & NAN_BIT) != 0) {
            return new Double(Double.NaN);
        }
        if ((signbits & INF_BIT) != 0) {
            if ((signbits & SIGN_BIT) != 0) {
                return new Double(Double.NEGATIVE_INFINITY);
            }
            else {
                return new Double(Double.POSITIVE_INFINITY);
            }
        }
        // Rebuilds the mantissa byte by byte from the most significant. A zero byte only adds 8 to
        // skipbits, so trailing zero bytes never scale it and the count matches the nbytes used
        // for shifted. One word 0xC0000000 gives 192, and scalbn(192, -7) is 1.5.
        int shifted = decodeInt(s);
        int wordCount = decodeInt(s);
        int byteShift;
        int skipbits = 8;
        double mantissa = 0.0;
        for (int i = 0; i < wordCount; ++i) {
            int word = decodeInt(s);
            int mantissaByte;
            byteShift = 24;
            while (byteShift >= 0) {
                mantissaByte = word >> byteShift;
                mantissaByte &= 0xFF;
                if (mantissaByte != 0) {
                    mantissa = Math.pow(2, skipbits) * mantissa + mantissaByte;
                    skipbits = 8;
                }
                else {
                    skipbits += 8;
                }
                byteShift -= 8;
            }
        }
        mantissa = scalbn(mantissa, shifted);
        if ((signbits & SIGN_BIT) != 0) {
            mantissa = -mantissa;
        }
        return new Double(mantissa);
    }

}
