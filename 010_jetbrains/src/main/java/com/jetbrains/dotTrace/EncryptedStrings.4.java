/*
 * Turns entries of an encoded string table back into text on demand and keeps each decoded result.
 * It also resolves one method handle into a shared cell that remembers either the handle or the
 * error from resolving it. decryptString maps a scrambled index to a table slot, derives two byte
 * keys from the caller's auth value and the entry's first character, and runs a feedback XOR over
 * the characters. linkHandle builds the lookup type with linkType and stores the outcome through
 * CallSiteLinker.keep, so later calls reuse the first stored result. CallSiteLinker also carries
 * helpers that invoke bootstrap handles and convert reflective failures into linkage errors.
 */
package com.jetbrains.dotTrace;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class EncryptedStrings
{
	private static final Object[] cache;

	private static final String[] encodedStrings;
	/**
	 * Per-index cache of decoded text; a null slot means the entry at the same index in
	 * encodedStrings has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	// Returns the decrypted string at the given index.
	private static String decryptString(int index, int auth)
	{
		// Undoes the index scrambling with XOR and keeps the low 16 bits, so the result is
		// 0..65535; for example 0x350f becomes 1. A result past the arrays' length throws
		// ArrayIndexOutOfBoundsException.
		index = (index ^ 0x350e) & 0xffff;
		// Decoding happens only on the first request for an index; later calls return the cached
		// string directly, and their auth value is never looked at.
		if (decodedStrings[index] == null)
		{
			// The first character is decoded by the loop below like any other and stays part of
			// the result; an empty entry has no chars[0] and throws at the switch.
			char[] chars = encodedStrings[index].toCharArray();

			// The first character selects the seed for both keys.
			int seed;
			// Only the low byte of the encoded first character is used, so characters above 255
			// share a case with their low byte, and 255 falls to default.
			switch (chars[0] & 0xff)
			{
				case 0: seed = 13; break;
				case 1: seed = 36; break;
				case 2: seed = 31; break;
				case 3: seed = 253; break;
				case 4: seed = 223; break;
				case 5: seed = 141; break;
				case 6: seed = 75; break;
				case 7: seed = 108; break;
				case 8: seed = 18; break;
				case 9: seed = 179; break;
				case 10: seed = 40; break;
				case 11: seed = 168; break;
				case 12: seed = 205; break;
				case 13: seed = 82; break;
				case 14: seed = 186; break;
				case 15: seed = 58; break;
				case 16: seed = 69; break;
				case 17: seed = 55; break;
				case 18: seed = 135; break;
				case 19: seed = 232; break;
				case 20: seed = 182; break;
				case 21: seed = 184; break;
				case 22: seed = 189; break;
				case 23: seed = 124; break;
				case 24: seed = 17; break;
				case 25: seed = 16; break;
				case 26: seed = 238; break;
				case 27: seed = 191; break;
				case 28: seed = 88; break;
				case 29: seed = 95; break;
				case 30: seed = 119; break;
				case 31: seed = 202; break;
				case 32: seed = 133; break;
				case 33: seed = 9; break;
				case 34: seed = 105; break;
				case 35: seed = 250; break;
				case 36: seed = 208; break;
				case 37: seed = 244; break;
				case 38: seed = 129; break;
				case 39: seed = 110; break;
				case 40: seed = 11; break;
				case 41: seed = 12; break;
				case 42: seed = 106; break;
				case 43: seed = 237; break;
				case 44: seed = 235; break;
				case 45: seed = 196; break;
				case 46: seed = 231; break;
				case 47: seed = 130; break;
				case 48: seed = 15; break;
				case 49: seed = 131; break;
				case 50: seed = 30; break;
				case 51: seed = 149; break;
				case 52: seed = 152; break;
				case 53: seed = 45; break;
				case 54: seed = 145; break;
				case 55: seed = 104; break;
				case 56: seed = 103; break;
				case 57: seed = 148; break;
				case 58: seed = 14; break;
				case 59: seed = 90; break;
				case 60: seed = 156; break;
				case 61: seed = 243; break;
				case 62: seed = 200; break;
				case 63: seed = 177; break;
				case 64: seed = 198; break;
				case 65: seed = 164; break;
				case 66: seed = 206; break;
				case 67: seed = 190; break;
				case 68: seed = 247; break;
				case 69: seed = 162; break;
				case 70: seed = 158; break;
				case 71: seed = 172; break;
				case 72: seed = 185; break;
				case 73: seed = 210; break;
				case 74: seed = 116; break;
				case 75: seed = 63; break;
				case 76: seed = 228; break;
				case 77: seed = 193; break;
				case 78: seed = 59; break;
				case 79: seed = 153; break;
				case 80: seed = 60; break;
				case 81: seed = 204; break;
				case 82: seed = 21; break;
				case 83: seed = 48; break;
				case 84: seed = 178; break;
				case 85: seed = 140; break;
				case 86: seed = 34; break;
				case 87: seed = 201; break;
				case 88: seed = 61; break;
				case 89: seed = 181; break;
				case 90: seed = 194; break;
				case 91: seed = 171; break;
				case 92: seed = 41; break;
				case 93: seed = 84; break;
				case 94: seed = 102; break;
				case 95: seed = 187; break;
				case 96: seed = 151; break;
				case 97: seed = 212; break;
				case 98: seed = 80; break;
				case 99: seed = 29; break;
				case 100: seed = 38; break;
				case 101: seed = 6; break;
				case 102: seed = 46; break;
				case 103: seed = 227; break;
				case 104: seed = 188; break;
				case 105: seed = 50; break;
				case 106: seed = 37; break;
				case 107: seed = 218; break;
				case 108: seed = 33; break;
				case 109: seed = 1; break;
				case 110: seed = 251; break;
				case 111: seed = 132; break;
				case 112: seed = 175; break;
				case 113: seed = 245; break;
				case 114: seed = 166; break;
				case 115: seed = 107; break;
				case 116: seed = 71; break;
				case 117: seed = 101; break;
				case 118: seed = 126; break;
				case 119: seed = 92; break;
				case 120: seed = 49; break;
				case 121: seed = 169; break;
				case 122: seed = 74; break;
				case 123: seed = 213; break;
				case 124: seed = 72; break;
				case 125: seed = 234; break;
				case 126: seed = 97; break;
				case 127: seed = 85; break;
				case 128: seed = 4; break;
				case 129: seed = 27; break;
				case 130: seed = 83; break;
				case 131: seed = 224; break;
				case 132: seed = 120; break;
				case 133: seed = 54; break;
				case 134: seed = 209; break;
				case 135: seed = 112; break;
				case 136: seed = 154; break;
				case 137: seed = 220; break;
				case 138: seed = 134; break;
				case 139: seed = 173; break;
				case 140: seed = 143; break;
				case 141: seed = 76; break;
				case 142: seed = 214; break;
				case 143: seed = 5; break;
				case 144: seed = 117; break;
				case 145: seed = 176; break;
				case 146: seed = 99; break;
				case 147: seed = 39; break;
				case 148: seed = 56; break;
				case 149: seed = 64; break;
				case 150: seed = 91; break;
				case 151: seed = 207; break;
				case 152: seed = 138; break;
				case 153: seed = 25; break;
				case 154: seed = 230; break;
				case 155: seed = 77; break;
				case 156: seed = 159; break;
				case 157: seed = 67; break;
				case 158: seed = 174; break;
				case 159: seed = 57; break;
				case 160: seed = 3; break;
				case 161: seed = 255; break;
				case 162: seed = 10; break;
				case 163: seed = 160; break;
				case 164: seed = 197; break;
				case 165: seed = 139; break;
				case 166: seed = 79; break;
				case 167: seed = 150; break;
				case 168: seed = 144; break;
				case 169: seed = 65; break;
				case 170: seed = 155; break;
				case 171: seed = 89; break;
				case 172: seed = 53; break;
				case 173: seed = 115; break;
				case 174: seed = 170; break;
				case 175: seed = 32; break;
				case 176: seed = 226; break;
				case 177: seed = 203; break;
				case 178: seed = 96; break;
				case 179: seed = 68; break;
				case 180: seed = 87; break;
				case 181: seed = 167; break;
				case 182: seed = 254; break;
				case 183: seed = 163; break;
				case 184: seed = 225; break;
				case 185: seed = 111; break;
				case 186: seed = 94; break;
				case 187: seed = 137; break;
				case 188: seed = 211; break;
				case 189: seed = 86; break;
				case 190: seed = 180; break;
				case 191: seed = 52; break;
				case 192: seed = 157; break;
				case 193: seed = 215; break;
				case 194: seed = 20; break;
				case 195: seed = 219; break;
				case 196: seed = 242; break;
				case 197: seed = 26; break;
				case 198: seed = 73; break;
				case 199: seed = 165; break;
				case 200: seed = 28; break;
				case 201: seed = 114; break;
				case 202: seed = 43; break;
				case 203: seed = 109; break;
				case 204: seed = 216; break;
				case 205: seed = 7; break;
				case 206: seed = 199; break;
				case 207: seed = 142; break;
				case 208: seed = 0; break;
				case 209: seed = 195; break;
				case 210: seed = 241; break;
				case 211: seed = 93; break;
				case 212: seed = 146; break;
				case 213: seed = 246; break;
				case 214: seed = 236; break;
				case 215: seed = 22; break;
				case 216: seed = 81; break;
				case 217: seed = 229; break;
				case 218: seed = 123; break;
				case 219: seed = 239; break;
				case 220: seed = 62; break;
				case 221: seed = 233; break;
				case 222: seed = 23; break;
				case 223: seed = 8; break;
				case 224: seed = 249; break;
				case 225: seed = 127; break;
				case 226: seed = 221; break;
				case 227: seed = 70; break;
				case 228: seed = 78; break;
				case 229: seed = 113; break;
				case 230: seed = 118; break;
				case 231: seed = 183; break;
				case 232: seed = 100; break;
				case 233: seed = 240; break;
				case 234: seed = 128; break;
				case 235: seed = 51; break;
				case 236: seed = 248; break;
				case 237: seed = 192; break;
				case 238: seed = 121; break;
				case 239: seed = 44; break;
				case 240: seed = 42; break;
				case 241: seed = 136; break;
				case 242: seed = 222; break;
				case 243: seed = 19; break;
				case 244: seed = 147; break;
				case 245: seed = 161; break;
				case 246: seed = 217; break;
				case 247: seed = 98; break;
				case 248: seed = 122; break;
				case 249: seed = 35; break;
				case 250: seed = 24; break;
				case 251: seed = 47; break;
				case 252: seed = 2; break;
				case 253: seed = 125; break;
				case 254: seed = 252; break;
				default: seed = 66; break;
			}

			// Both keys are an auth byte minus the seed, wrapped into 0..255. Example: auth 0x1234
			// with seed 13 gives key1 = 0x34 - 13 = 39 and key2 = 0x12 - 13 = 5; with a low byte
			// of 5 instead, key1 = 5 - 13 + 256 = 248.
			int key1 = (auth & 0xff) - seed;
			if (key1 < 0)
				key1 += 0x100;

			// Masking to 16 bits before the shift means only bits 8..15 of auth reach key2.
			int key2 = ((auth & 0xffff) >>> 8) - seed;
			if (key2 < 0)
				key2 += 0x100;

			// Even positions use key1 and odd positions key2, each forming its own chain. Because
			// each key update mixes in the character just decoded, characters must be processed
			// strictly in order, and a wrong key corrupts every later character of that parity.
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					// The compound XOR narrows back to char, and since the key is in 0..255 only
					// the low byte of the character changes.
					chars[i] ^= key1;
					// Rotates the key right by 3 within 8 bits, then mixes in the decoded
					// character; for example key 0x01 rotates to 0x20.
					key1 = ((key1 >>> 3) | (key1 << 5)) ^ chars[i];
					// Masking drops bits shifted above bit 7 and any high byte of the character,
					// keeping the key in 0..255.
					key1 &= 0xFF;
				}
				else
				{
					chars[i] ^= key2;
					key2 = ((key2 >>> 3) | (key2 << 5)) ^ chars[i];
					key2 &= 0xFF;
				}
			}
			// Interning makes equal decoded texts share one String instance.
			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

	/**
	 * Resolves a static method named "a" of this class with the type from linkType, but only while
	 * slot 0 is still empty, then returns the stored handle or rethrows the stored error.
	 */
	private static MethodHandle linkHandle()
	{
		int index = 0;
		// Slot 0 is the only slot, since cells has length 1.
		CallSiteLinker linker = CallSiteLinker.cells.get(index);
		if (linker == null) {
			try {
				linker = CallSiteLinker.keep(index,
						MethodHandles.lookup()
								.findStatic(EncryptedStrings.class, "a",
										linkType()),
						null);
			} catch (ReflectiveOperationException e) {
				// Reflective failures are converted to a LinkageError so the cell can store them
				// and rethrow them unchecked.
				linker = CallSiteLinker.keep(index, null,
						CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				linker = CallSiteLinker.keep(index, null, e);
			}
		}
		// If another thread filled the cell first, keep returns that thread's outcome rather than
		// this one.
		return (MethodHandle)linker.get();
	}

	/**
	 * Builds the type (Lookup, MutableCallSite, String, MethodType, Object[]) returning Object;
	 * findStatic needs an exact match, otherwise it throws NoSuchMethodException.
	 */
	private static MethodType linkType() {
		Class<?>[] param =  new Class[] {
				MethodHandles.Lookup.class, MutableCallSite.class,
				String.class, MethodType.class, Object[].class };
		return MethodType.methodType(Object.class, param);
	}

	/**
	 * Immutable holder of either a resolved value or the LinkageError from resolving it, published
	 * through a shared atomic array.
	 */
	private static final class CallSiteLinker {
		static final AtomicReferenceArray<CallSiteLinker> cells =
				new AtomicReferenceArray<>(1);

		static CallSiteLinker keep(int index, Object value,
								   LinkageError error) {
			// compareAndSet from null makes the first stored outcome permanent; later attempts,
			// successful or not, are dropped and the existing holder is returned.
			cells.compareAndSet(index, null,
					new CallSiteLinker(value, error));
			return cells.get(index);
		}

		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			// A stored error is thrown on every call, so a failed resolution keeps failing the
			// same way instead of being retried.
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Invokes bootstrap with args and requires a CallSite whose target type equals args[2], so
		 * args[2] is expected to be the requested MethodType.
		 */
		static Object site(MethodHandle bootstrap, Object ...  args) {
			try {
				Object value = bootstrap.invokeWithArguments(args);
				// The ClassCastException here and the WrongMethodTypeException below are not
				// Errors, so the catch below wraps them in BootstrapMethodError.
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				CallSite cs = (CallSite)value;
				if (!cs.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object ...  args) {
			try {
				// The bootstrap must take at least two parameters with Lookup first; otherwise it
				// is rejected before being called.
				if (bootstrap.type().parameterCount() < 2 ||
						bootstrap.type().parameterType(0) !=
								MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Passing the result through identity for the class in args[2] checks it against
				// that type; a mismatching reference raises ClassCastException, which the catch
				// below turns into BootstrapMethodError.
				return MethodHandles.identity((Class<?>)args[2])
						.invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to a LinkageError: IllegalAccessException to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			// A cause that is already a LinkageError is returned as is, without wrapping.
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			LinkageError error =
					new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException)
				error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			// The new error takes the exception's cause when present, else the exception itself,
			// so the underlying trace stays reachable.
			error.initCause( e.getCause() == null ? e : e.getCause());
			return error;
		}

		/**
		 * The cast to T is erased, so any Throwable, checked or not, is rethrown without being
		 * declared. It never returns normally, and the RuntimeException return type lets callers
		 * write throw pass(t).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t;
		}
	}
 }
