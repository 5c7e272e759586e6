package com.norlabex.common.client.grasp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A GRASP message travelling between the kernel and a client. Each kind of message is a subclass
 * whose public fields carry its values and whose {@link #code()} names its kind on the wire.
 * <p>
 * On the wire a transportable is its public instance fields, in the order of their names: an int
 * as 4 bytes, a short or a char as 2, a long as 8, a boolean as 1, a string as its byte length (an int, -1
 * for null) and its bytes in the session encoding, an array or a list as its length and its
 * elements, a nested transportable as its code and its fields. Transient fields stay behind.
 */
public abstract class Transportable implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** Whether strings travel as UTF-8 (true) or as ISO-8859-1 (false). */
	private static volatile boolean encodingAsUTF8 = false;

	private static final Map<Class, Field[]> FIELDS = new ConcurrentHashMap<Class, Field[]>();

	/**
	 * Sets the encoding that strings travel in.
	 * 
	 * @param utf8 true for UTF-8, false for ISO-8859-1
	 */
	public static void setEncodingAsUTF8(boolean utf8)
	{
		encodingAsUTF8 = utf8;
	}

	public static boolean isEncodingAsUTF8()
	{
		return encodingAsUTF8;
	}

	/**
	 * @return the name of the encoding strings travel in
	 */
	public static String getEncoding()
	{
		return encodingAsUTF8 ? "UTF-8" : "ISO-8859-1";
	}

	/**
	 * @return the transport code of this kind of message
	 */
	public abstract int code();

	/**
	 * @return the public instance fields carrying this message's values, in the order of their
	 *         names
	 */
	public Field[] fields()
	{
		return fieldsOf(getClass());
	}

	static Field[] fieldsOf(Class cls)
	{
		Field[] fields = FIELDS.get(cls);
		if (fields == null)
		{
			List<Field> list = new ArrayList<Field>();
			Field[] all = cls.getFields();
			for (int i = 0; i < all.length; i++)
			{
				int mod = all[i].getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod))
				{
					list.add(all[i]);
				}
			}
			fields = list.toArray(new Field[list.size()]);
			Arrays.sort(fields, new Comparator<Field>()
			{
				public int compare(Field a, Field b)
				{
					return a.getName().compareTo(b.getName());
				}
			});
			FIELDS.put(cls, fields);
		}
		return fields;
	}

	/**
	 * Writes this message's values.
	 */
	public void write(DataOutputStream out) throws IOException
	{
		Field[] fields = fields();
		try
		{
			for (int i = 0; i < fields.length; i++)
			{
				writeValue(out, fields[i].getType(), fields[i].get(this));
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Reads this message's values, as {@link #write(DataOutputStream)} wrote them.
	 */
	public void read(DataInputStream in) throws IOException
	{
		Field[] fields = fields();
		try
		{
			for (int i = 0; i < fields.length; i++)
			{
				fields[i].set(this, readValue(in, fields[i].getType()));
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.toString());
		}
	}

	private static void writeValue(DataOutputStream out, Class type, Object value) throws IOException
	{
		if (type == int.class || type == Integer.class)
		{
			out.writeInt(value == null ? 0 : ((Number) value).intValue());
		}
		else if (type == short.class || type == Short.class)
		{
			out.writeShort(value == null ? 0 : ((Number) value).shortValue());
		}
		else if (type == long.class || type == Long.class)
		{
			out.writeLong(value == null ? 0 : ((Number) value).longValue());
		}
		else if (type == byte.class || type == Byte.class)
		{
			out.writeByte(value == null ? 0 : ((Number) value).byteValue());
		}
		else if (type == boolean.class || type == Boolean.class)
		{
			out.writeBoolean(value != null && ((Boolean) value).booleanValue());
		}
		else if (type == char.class || type == Character.class)
		{
			out.writeChar(value == null ? 0 : ((Character) value).charValue());
		}
		else if (type == String.class)
		{
			writeString(out, (String) value);
		}
		else if (type == byte[].class)
		{
			byte[] bytes = (byte[]) value;
			out.writeInt(bytes == null ? -1 : bytes.length);
			if (bytes != null)
			{
				out.write(bytes);
			}
		}
		else if (type.isArray())
		{
			int length = value == null ? -1 : Array.getLength(value);
			out.writeInt(length);
			for (int i = 0; i < length; i++)
			{
				writeValue(out, type.getComponentType(), Array.get(value, i));
			}
		}
		else if (List.class.isAssignableFrom(type))
		{
			List list = (List) value;
			out.writeInt(list == null ? -1 : list.size());
			for (int i = 0; list != null && i < list.size(); i++)
			{
				Object element = list.get(i);
				if (element != null && !(element instanceof Transportable))
				{
					throw new IOException("List element is not transportable: " + element.getClass().getName());
				}
				writeValue(out, Transportable.class, element);
			}
		}
		else if (value instanceof Transportable)
		{
			Transportable t = (Transportable) value;
			out.writeShort(t.code());
			t.write(out);
		}
		else if (value == null && Transportable.class.isAssignableFrom(type))
		{
			out.writeShort(-1);
		}
		else
		{
			// strings, numbers and other values held as Object travel as text
			writeString(out, value == null ? null : value.toString());
		}
	}

	private static Object readValue(DataInputStream in, Class type) throws IOException
	{
		if (type == int.class || type == Integer.class)
		{
			return Integer.valueOf(in.readInt());
		}
		if (type == short.class || type == Short.class)
		{
			return Short.valueOf(in.readShort());
		}
		if (type == long.class || type == Long.class)
		{
			return Long.valueOf(in.readLong());
		}
		if (type == byte.class || type == Byte.class)
		{
			return Byte.valueOf(in.readByte());
		}
		if (type == boolean.class || type == Boolean.class)
		{
			return Boolean.valueOf(in.readBoolean());
		}
		if (type == char.class || type == Character.class)
		{
			return Character.valueOf(in.readChar());
		}
		if (type == String.class)
		{
			return readString(in);
		}
		if (type == byte[].class)
		{
			int length = in.readInt();
			if (length < 0)
			{
				return null;
			}
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			return bytes;
		}
		if (type.isArray())
		{
			int length = in.readInt();
			if (length < 0)
			{
				return null;
			}
			Object array = Array.newInstance(type.getComponentType(), length);
			for (int i = 0; i < length; i++)
			{
				Array.set(array, i, readValue(in, type.getComponentType()));
			}
			return array;
		}
		if (List.class.isAssignableFrom(type))
		{
			int length = in.readInt();
			if (length < 0)
			{
				return null;
			}
			List list = new ArrayList(length);
			for (int i = 0; i < length; i++)
			{
				list.add(readNested(in));
			}
			return list;
		}
		if (Transportable.class.isAssignableFrom(type) || type == Object.class)
		{
			return type == Object.class ? readString(in) : readNested(in);
		}
		return readString(in);
	}

	private static Transportable readNested(DataInputStream in) throws IOException
	{
		int code = in.readShort();
		if (code < 0)
		{
			return null;
		}
		Transportable t = TransportableFactory.newTransportable(code);
		if (t == null)
		{
			throw new IOException("Unknown transport code " + code);
		}
		t.read(in);
		return t;
	}

	private static void writeString(DataOutputStream out, String value) throws IOException
	{
		if (value == null)
		{
			out.writeInt(-1);
		}
		else
		{
			byte[] bytes = value.getBytes(getEncoding());
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	private static String readString(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, getEncoding());
	}

	/**
	 * @return a copy holding the same values (arrays and nested transportables are shared)
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(getClass().getName()).append('[').append(code()).append(']');
		Field[] fields = fields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				Object value = fields[i].get(this);
				if (value != null && value.getClass().isArray())
				{
					value = Integer.toString(Array.getLength(value)) + " items";
				}
				sb.append(i == 0 ? " " : ", ").append(fields[i].getName()).append('=').append(value);
			}
			catch (IllegalAccessException e)
			{
				// public fields are always readable
			}
		}
		return sb.toString();
	}
}
