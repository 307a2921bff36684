/*
 * Base decoder that also acts as a module and a component lookup. Reads of boolean, char, double,
 * enum, float and string values all go through unsupported, which throws DecodingException; byte,
 * int, long and short reads are left abstract. The typed element reads check their arguments and
 * pass to the matching single-value read. Structures and inline values are decoded by this same
 * instance. The module hooks registerComponents and applyOptions do nothing.
 */
package app.codec;

import android.content.Context;

import collections.SharedEmptyList;

import components.ComponentLookup;

import decoding.StructureDecoder;
import decoding.ValueDecoder;

import descriptors.TypeDescriptor;

import functions.ClassFunction;

import imaging.ComponentRegistry;
import imaging.ImageLoader;
import imaging.LoaderBuilder;

import inject.ValueProvider;

import java.util.List;
import java.util.Set;

import modules.ModuleCollector;

import reflect.ClassRef;

import runtime.ClassResolver;
import runtime.ConstructorMarker;

import serializers.DecodeStrategy;
import serializers.DecodingException;
import serializers.EncodeStrategy;
import serializers.TypeSerializer;

import util.VolumeCurve;

public abstract class AbstractDecoder implements ConfigModule, ComponentModule, ValueDecoder, StructureDecoder, ComponentLookup {
    /**
     * Returns this decoder rather than a child, so element reads go on through the same instance.
     */
    @Override
    public StructureDecoder beginStructure(TypeDescriptor descriptor) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return this;
    }

    public abstract void setModule(ModuleCollector module);

    public abstract ClassFunction functionFor(Class raw);

    public abstract TypeSerializer getSerializer(ClassRef kClass, List typeArguments);

    public abstract DecodeStrategy findPolymorphicDeserializer(ClassRef baseClass, String value);

    public abstract EncodeStrategy findPolymorphicSerializer(ClassRef baseClass, Object value);

    @Override
    public void endStructure(TypeDescriptor descriptor) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
    }

    /**
     * unsupported always throws; the throw null after it can't be reached and only satisfies the
     * compiler's need for a return or throw.
     */
    @Override
    public boolean decodeBoolean() {
        unsupported();
        throw null;
    }

    @Override
    public abstract byte decodeByte();

    @Override
    public char decodeChar() {
        unsupported();
        throw null;
    }

    @Override
    public double decodeDouble() {
        unsupported();
        throw null;
    }

    @Override
    public int decodeEnum(TypeDescriptor enumDescriptor) {
        VolumeCurve.checkNotNullParameter(enumDescriptor, "enumDescriptor");
        unsupported();
        throw null;
    }

    @Override
    public float decodeFloat() {
        unsupported();
        throw null;
    }

    /**
     * Inline values are read by this same decoder; the descriptor is only checked.
     */
    @Override
    public ValueDecoder decodeInline(TypeDescriptor descriptor) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return this;
    }

    @Override
    public abstract int decodeInt();

    @Override
    public Void decodeNull() {
        return null;
    }

    @Override
    public abstract long decodeLong();

    @Override
    public boolean decodeNotNullMark() {
        return false;
    }


    @Override
    public abstract short decodeShort();

    @Override
    public String decodeString() {
        unsupported();
        throw null;
    }

    /**
     * Returns -1 for every descriptor; this class itself never calls it, and decodeSequentially
     * reports true.
     */
    @Override
    public int decodeElementIndex(TypeDescriptor descriptor) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return -1;
    }

    /**
     * The index is not used: each element read takes the next value of the requested type, so
     * elements must come in descriptor order.
     */
    @Override
    public boolean decodeBooleanElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeBoolean();
    }

    @Override
    public byte decodeByteElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeByte();
    }

    @Override
    public char decodeCharElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeChar();
    }

    @Override
    public double decodeDoubleElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeDouble();
    }

    @Override
    public float decodeFloatElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeFloat();
    }

    @Override
    public int decodeIntElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeInt();
    }

    @Override
    public long decodeLongElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeLong();
    }

    /**
     * previousValue is not consulted; the element is decoded anew through decodeSerializableValue.
     */
    @Override
    public Object decodeSerializableElement(TypeDescriptor descriptor, int index, DecodeStrategy deserializer, Object previousValue) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        VolumeCurve.checkNotNullParameter(deserializer, "deserializer");
        return decodeSerializableValue(deserializer);
    }

    @Override
    public boolean decodeSequentially() {
        return true;
    }

    @Override
    public short decodeShortElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeShort();
    }

    @Override
    public String decodeStringElement(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeString();
    }

    /**
     * Looks up the element's own descriptor by index and passes it to decodeInline, which returns
     * this decoder.
     */
    @Override
    public ValueDecoder decodeNestedDecoder(TypeDescriptor descriptor, int index) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        return decodeInline(descriptor.getElementDescriptor(index));
    }

    /**
     * Hands this decoder to the strategy, which reads values back out through the decode methods
     * above.
     */
    @Override
    public Object decodeSerializableValue(DecodeStrategy deserializer) {
        VolumeCurve.checkNotNullParameter(deserializer, "deserializer");
        return deserializer.deserialize(this);
    }

    /**
     * getDescriptor().isNullable() is checked first. Since decodeSequentially returns true here, a
     * value is always decoded. decodeNull is reached only if a subclass makes decodeSequentially
     * false and the descriptor is not nullable.
     */
    @Override
    public Object decodeNullableSerializableElement(TypeDescriptor descriptor, int index, DecodeStrategy deserializer, Object previousValue) {
        VolumeCurve.checkNotNullParameter(descriptor, "descriptor");
        VolumeCurve.checkNotNullParameter(deserializer, "deserializer");
        return (deserializer.getDescriptor().isNullable() || decodeSequentially()) ? decodeSerializableValue(deserializer) : decodeNull();
    }

    /**
     * Declared to return Object but never returns; the message names the runtime class as resolved
     * by ClassResolver.resolve.
     */
    public Object unsupported() {
        throw new DecodingException(ClassResolver.resolve(getClass()) + " can't retrieve untyped values");
    }

    /**
     * Returns null when no provider exists for the class; otherwise returns the provider's current
     * value.
     */
    @Override
    public Object get(Class c) {
        ValueProvider provider = getProvider(c);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    /**
     * Unlike get, this makes no null check on the provider from setOfProvider, and its value is
     * cast to Set without a type check.
     */
    @Override
    public Set getAll(Class c) {
        return (Set) setOfProvider(c).get();
    }

    @Override
    public void registerComponents(Context context, ImageLoader glide, ComponentRegistry registry) {
    }

    @Override
    public void applyOptions(Context context, LoaderBuilder builder) {
    }

    /**
     * Only bit 2 of mask is read. A mask of 2, 3 or 6 passes SharedEmptyList.INSTANCE as type
     * arguments, while a mask of 0 or 1 passes null.
     */
    public static TypeSerializer getSerializerWithDefaults(AbstractDecoder decoder, ClassRef kClass, List typeArguments, int mask, Object marker) {
        return decoder.getSerializer(kClass, (mask & 2) != 0 ? SharedEmptyList.INSTANCE : null);
    }

    /**
     * The marker only sets this constructor's signature apart; it is not stored.
     */
    public AbstractDecoder(ConstructorMarker marker) {
    }

    public AbstractDecoder() {
    }
}
