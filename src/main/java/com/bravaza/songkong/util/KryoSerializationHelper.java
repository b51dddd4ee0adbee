/*
 * Converts objects, mainly the changes report data, to Kryo bytes and back. Each thread gets its
 * own KryoHolder through a ThreadLocal, because a Kryo instance and its buffers must not be shared
 * across threads; calls on one thread reuse the same instance and buffers.
 */
package com.bravaza.songkong.util;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkMetadataChange;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songlayer.SongChangeType;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helper for Kryo-based Serialization/Deserialization of the Console Changes Report
 */
public class KryoSerializationHelper
{
	private static final ThreadLocal<KryoHolder> kryoHolderThreadLocal = ThreadLocal.withInitial(KryoHolder::new);

	private static class KryoHolder
	{
		Kryo kryo = new Kryo();
		Output output;
		Input input;

		KryoHolder()
		{
			kryo.setReferences(true);
			kryo.setRegistrationRequired(false);
			kryo.register(MetadataAllChanges.class);
			kryo.register(MetadataChange.class);
			kryo.register(SongFieldKey.class);
			kryo.register(SongChangeType.class);
			kryo.register(ArtworkMetadataChange.class);
			kryo.register(ArrayList.class);
			kryo.register(Collections.emptyList().getClass());
			// The output buffer starts at 1 KB and grows up to 1 MB; writing a larger object
			// fails.
			output = new Output(1024, 1024*1024);
			input = new Input(1024);
		}
	}

	public static byte[] serialize(Object obj)
	{
	    KryoHolder holder = kryoHolderThreadLocal.get();
	    // Resetting drops the bytes from the previous call on this thread, so only this object is
	    // returned.
	    holder.output.reset();
		holder.kryo.writeClassAndObject(holder.output, obj);
		holder.output.flush();
		return holder.output.toBytes();
	}

	public static <T> T deserialize(byte[] data, Class<T> clazz)
	{
        KryoHolder holder = kryoHolderThreadLocal.get();
        holder.input.setBuffer(data);
        // The class is read from the data that writeClassAndObject wrote, so clazz only sets the
        // return type.
        Object obj = holder.kryo.readClassAndObject(holder.input);
		return (T) obj;
	}
}
