/*
 * Wraps a Bundle, forwarding most Bundle getters and putters, and adds a string form. serialize
 * writes the bundle into a Parcel, takes its raw bytes and Base64-encodes them. unserialize
 * decodes such a string, reads a Bundle back with Bundle.CREATOR and wraps it. MarshallSender uses
 * serialize on intent extras, and the joined chunk content is what unserialize expects. The Bundle
 * constructor sets a class loader so parcelable values in the bundle can be resolved on read.
 */
package com.belveren.marshall.model;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

@SuppressWarnings("ResourceType")
public final class Marshall {

    /**
     * Kept by reference, not copied. Puts, removes and class loader changes made through Marshall
     * show up in the bundle the caller passed in.
     */
    private Bundle bundle;

    /**
     * Starts with an empty bundle. Its class loader is not changed here.
     */
    public Marshall() {
        this.bundle = new Bundle();
    }

    /**
     * Applies to every wrap, including unserialize. If the named class cannot be loaded, the
     * bundle keeps its existing loader.
     */
    public Marshall(Bundle bundle) {
        this.bundle = bundle;
        try {
            // Use a class loader that can resolve the request model classes
            this.bundle.setClassLoader(Class.forName("com.belveren.common.model.request.Request").getClassLoader());
        } catch (ClassNotFoundException e) {
            // A missing class is only logged. The object is still built and usable.
            e.printStackTrace();
        }
    }

    /**
     * Removes every entry from the shared bundle.
     */
    public void clear() {
        bundle.clear();
    }

    /**
     * Bundle returns 0 when the key is missing or holds another type.
     */
    public byte getByte(String key) {
        return bundle.getByte(key);
    }

    public double getDouble(String key) {
        return bundle.getDouble(key);
    }

    /**
     * Replaces the loader the constructor set, for all later reads.
     */
    public void setClassLoader(ClassLoader loader) {
        bundle.setClassLoader(loader);
    }

    public void putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
    }

    public void remove(String key) {
        bundle.remove(key);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        return bundle.getDouble(key, defaultValue);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
    }

    /**
     * Returns a boxed Byte, unlike the primitive getter above.
     */
    public Byte getByte(String key, byte defaultValue) {
        return bundle.getByte(key, defaultValue);
    }

    public void putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
    }

    /**
     * Gives false for a missing key.
     */
    public boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public boolean[] getBooleanArray(String key) {
        return bundle.getBooleanArray(key);
    }

    public ArrayList<CharSequence> getCharSequenceArrayList(String key) {
        return bundle.getCharSequenceArrayList(key);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    /**
     * Reading a Serializable may need the bundle's class loader to find the class.
     */
    public Serializable getSerializable(String key) {
        return bundle.getSerializable(key);
    }

    public void putDoubleArray(String key, double[] value) {
        bundle.putDoubleArray(key, value);
    }

    public boolean hasFileDescriptors() {
        return bundle.hasFileDescriptors();
    }

    /**
     * TargetApi only tells lint to accept the call. On devices below API 21 the method does not
     * exist, so callers must check the version themselves.
     */
    @TargetApi(21)
    public void putSizeF(String key, SizeF value) {
        bundle.putSizeF(key, value);
    }

    /**
     * Also API 21 only; same runtime check needed.
     */
    @TargetApi(21)
    public Size getSize(String key) {
        return bundle.getSize(key);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return bundle.getStringArrayList(key);
    }

    /**
     * The defaulted string getter exists from API 12.
     */
    @TargetApi(12)
    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    /**
     * The value is written by Java serialization when the bundle goes into a Parcel during
     * serialize.
     */
    public void putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
    }

    public double[] getDoubleArray(String key) {
        return bundle.getDoubleArray(key);
    }

    /**
     * Returns whichever loader was set last, by the constructor or by one of the loader-taking
     * getters.
     */
    @TargetApi(11)
    public ClassLoader getClassLoader() {
        return bundle.getClassLoader();
    }

    /**
     * Counts keys in the wrapped bundle.
     */
    public int size() {
        return bundle.size();
    }

    public void putFloatArray(String key, float[] value) {
        bundle.putFloatArray(key, value);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
    }

    public void putChar(String key, char value) {
        bundle.putChar(key, value);
    }

    public void putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
    }

    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    public void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    @TargetApi(21)
    public void putSize(String key, Size value) {
        bundle.putSize(key, value);
    }

    public void putDouble(String key, double value) {
        bundle.putDouble(key, value);
    }

    /**
     * Binders can be put in a bundle, but a Parcel holding one is not meant to be turned into raw
     * bytes, so bundles with binders are unfit for serialize.
     */
    @TargetApi(18)
    public IBinder getBinder(String key) {
        return bundle.getBinder(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public void putCharSequence(String key, CharSequence value) {
        bundle.putCharSequence(key, value);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        bundle.putIntegerArrayList(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return bundle.getLong(key, defaultValue);
    }

    public void putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
    }

    /**
     * Replaces the bundle's class loader before reading, and the new loader stays for all later
     * reads.
     */
    public Parcelable[] getParcelableArray(String key, ClassLoader classLoader) {
        bundle.setClassLoader(classLoader);
        return bundle.getParcelableArray(key);
    }

    public char getChar(String key, char defaultValue) {
        return bundle.getChar(key, defaultValue);
    }

    public void putByte(String key, byte value) {
        bundle.putByte(key, value);
    }

    @TargetApi(21)
    public SizeF getSizeF(String key) {
        return bundle.getSizeF(key);
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    /**
     * Returns the raw value or null, whatever its type.
     */
    public Object get(String key) {
        return bundle.get(key);
    }

    /**
     * Forwards to the bundle; a non-zero result means file descriptors are present.
     */
    public int describeContents() {
        return bundle.describeContents();
    }

    public void putCharSequenceArray(String key, CharSequence[] value) {
        bundle.putCharSequenceArray(key, value);
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    public void putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
    }

    public ArrayList<Integer> getIntegerArrayList(String key) {
        return bundle.getIntegerArrayList(key);
    }

    /**
     * Like the Parcelable array getter, this permanently swaps the bundle's class loader.
     */
    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key, ClassLoader classLoader) {
        bundle.setClassLoader(classLoader);
        return bundle.getParcelableArrayList(key);
    }

    /**
     * The single write path used by marshall; flags come in as 0 from there.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        bundle.writeToParcel(parcel, flags);
    }

    public void putBooleanArray(String key, boolean[] value) {
        bundle.putBooleanArray(key, value);
    }

    public char[] getCharArray(String key) {
        return bundle.getCharArray(key);
    }

    public void putCharArray(String key, char[] value) {
        bundle.putCharArray(key, value);
    }

    /**
     * API 18 only.
     */
    @TargetApi(18)
    public void putBinder(String key, IBinder value) {
        bundle.putBinder(key, value);
    }

    public float[] getFloatArray(String key) {
        return bundle.getFloatArray(key);
    }

    public int getInt(String key, int defaultValue) {
        return bundle.getInt(key, defaultValue);
    }

    public short[] getShortArray(String key) {
        return bundle.getShortArray(key);
    }

    public float getFloat(String key, float defaultValue) {
        return bundle.getFloat(key, defaultValue);
    }

    public void putShortArray(String key, short[] value) {
        bundle.putShortArray(key, value);
    }

    public float getFloat(String key) {
        return bundle.getFloat(key);
    }

    /**
     * The sparse array's values must be Parcelable so the bundle can be written for serialize.
     */
    public void putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value) {
        bundle.putSparseParcelableArray(key, value);
    }

    public CharSequence[] getCharSequenceArray(String key) {
        return bundle.getCharSequenceArray(key);
    }

    public long[] getLongArray(String key) {
        return bundle.getLongArray(key);
    }

    /**
     * Merges a PersistableBundle's entries; API 21 only.
     */
    @TargetApi(21)
    public void putAll(PersistableBundle persistableBundle) {
        bundle.putAll(persistableBundle);
    }

    /**
     * The parameter shadows the field, hence this.bundle. Entries with the same key are
     * overwritten by the argument's values.
     */
    public void putAll(Bundle bundle) {
        this.bundle.putAll(bundle);
    }

    public void putCharSequenceArrayList(String key, ArrayList<CharSequence> value) {
        bundle.putCharSequenceArrayList(key, value);
    }

    /**
     * Returns the bundle's key set, not a copy.
     */
    public Set<String> keySet() {
        return bundle.keySet();
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    /**
     * True when the bundle has no keys.
     */
    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
        return bundle.getSparseParcelableArray(key);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    /**
     * Reads into the wrapped bundle from the parcel's current position.
     */
    public void readFromParcel(Parcel parcel) {
        bundle.readFromParcel(parcel);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public short getShort(String key) {
        return bundle.getShort(key);
    }

    @TargetApi(12)
    public CharSequence getCharSequence(String key, CharSequence defaultValue) {
        return bundle.getCharSequence(key, defaultValue);
    }

    public void putParcelableArray(String key, Parcelable[] value) {
        bundle.putParcelableArray(key, value);
    }

    /**
     * Sets the loader first so the parcelable's class can be found when it is read.
     */
    public <T extends Parcelable> T getParcelable(String key, ClassLoader classLoader) {
        bundle.setClassLoader(classLoader);
        return bundle.getParcelable(key);
    }

    public Bundle getBundle(String key) {
        return bundle.getBundle(key);
    }

    public void putShort(String key, short value) {
        bundle.putShort(key, value);
    }

    public char getChar(String key) {
        return bundle.getChar(key);
    }

    public long getLong(String key) {
        return bundle.getLong(key);
    }

    public CharSequence getCharSequence(String key) {
        return bundle.getCharSequence(key);
    }

    /**
     * Returns the default when the key is missing.
     */
    public short getShort(String key, short defaultValue) {
        return bundle.getShort(key, defaultValue);
    }

    /**
     * Base64.DEFAULT inserts line breaks every 76 output characters, so the string contains
     * newlines. Decoding with DEFAULT in unserialize skips them.
     */
    public String serialize() {
        return Base64.encodeToString(marshall(), Base64.DEFAULT);
    }

    /**
     * Input must be Base64 produced from a marshalled Bundle. Invalid Base64 makes Base64.decode
     * throw IllegalArgumentException. The result goes through the public constructor, so its class
     * loader is set.
     */
    public static Marshall unserialize(String str) {
        return new Marshall(unmarshall(Base64.decode(str, Base64.DEFAULT), Bundle.CREATOR));
    }

    /**
     * Takes a pooled Parcel, writes the bundle with flags 0 and copies out its bytes. The Parcel
     * is recycled only after the byte array is taken.
     */
    private byte[] marshall() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * After unmarshall the read position sits at the end of the data, so it is reset to 0. Without
     * that reset, createFromParcel would read nothing valid. The Parcel is recycled once the
     * result is built.
     */
    private static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

}
