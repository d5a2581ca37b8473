/*
 * Runs a chain of reflective calls on a BigInteger candidate and returns a Prime produced by one
 * of several static methods, each looked up by a numeric id through ReflectiveAccess. The static
 * initializer first decodes four strings into encodedStrings and sets ONE, TWO and THREE. It must
 * finish before decodeString is used; decodeString then decodes entries on demand into the
 * decodedStrings cache. findProbablePrime validates its arguments, derives values from the
 * candidate, then runs up to ex rounds, each starting from a random base, and returns early when a
 * round ends in a verdict. The anchor argument is both the lookup key for the reflective members
 * and a switch: its sign, together with Prime.isFlagSet, picks which exit of each labeled block is
 * taken.
 */
package com.jetbrains.prime;

import com.intellij.ide.context.ActionContext;
import com.jetbrains.codeWithMe.model.ReflectiveAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Holds only static state and static methods; declared abstract, so it cannot be created with new.
 */
public abstract class PrimeGenerator
{
    /**
     * Set once by the static initializer to the BigInteger returned by the resolved static method
     * when it is invoked with the packed long 1; TWO and THREE are filled the same way with 2 and
     * 3, all through the same method id and key.
     */
    private static final BigInteger ONE;
    private static final BigInteger TWO;
    private static final BigInteger THREE;
    /**
     * Four entries produced by the static initializer; decodeString reads an entry only the first
     * time its slot is requested, so this array must be assigned before any such call.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache parallel to encodedStrings: a null slot means not yet decoded, and once
     * filled the slot is returned as-is on every later call.
     */
    private static final String[] decodedStrings;

    // Decodes the string table, then resolves the BigInteger constants.
    static {
        try {
            // Lookup key handed to ReflectiveAccess.method for the three constant lookups below;
            // it is fixed, unlike the anchor-based keys used by findProbablePrime.
            long key = 63379836766950L;
            // Receives one decoded chunk per pass, in order; index counts stored chunks, and with
            // four slots a fifth chunk would throw ArrayIndexOutOfBoundsException and end
            // initialization through the catch below.
            String[] strings = new String[4];
            int index = 0;
            String encoded = "";
            int length = "".length();
            // Length of the first chunk of the first source ('\t' is character 9); each later
            // chunk's length is the character stored right after the previous chunk, read where
            // pos lands after skipping that chunk.
            char chunkLen = '\t';
            // Starts at -1 because each pass increments pos before slicing; after a chunk, pos
            // moves forward by the chunk length onto the length character, and the next increment
            // steps past that character to the start of the next chunk.
            int pos = -1;
            // Runs once per chunk; it is left only through the labeled break after the second
            // source is used up, or by an exception.
            chunks: while (true) {
                // Key for first-source chunks; continue chunks comes back here, so every
                // first-source chunk uses 125, while second-source chunks use 16, set further
                // down.
                int xorKey = 125;
                pos++;
                String chunk = encoded.substring(pos, pos + chunkLen);
                // Stage -1 sends finished first-source chunks to the default case; stage 0 is set
                // when switching to the second source, whose finished chunks go to case 0.
                int stage = -1;
                while (true) {
                    // Captured before decoding so the switch below sees the stage in effect for
                    // this chunk, even though stage is reassigned before the next one.
                    int currentStage = stage;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int charIndex = 0;
                    int currentKey = xorKey;
                    int checkDone;
                    // checkDone picks whether the first pass tests for completion: with at most
                    // one character it goes straight to decoding; otherwise it tests first, finds
                    // charIndex 0 below charCount, and then decodes. After that the loop
                    // alternates one decode step with one completion test until charIndex reaches
                    // charCount.
                    if (charCount <= 1) {
                        checkDone = 0;
                    } else {
                        checkDone = 1;
                    }
                    while (true) {
                        if (checkDone != 0) {
                            // All characters of the chunk are processed, so it is turned into a
                            // String and handled by stage.
                            if (charCount <= charIndex) {
                                // Interning makes equal decoded chunks share one String instance.
                                String decoded = new String(chars).intern();
                                switch (currentStage) {
                                    case 0: {
                                        // Second-source chunk stored; if characters remain, the
                                        // next length is read and the break leaves the switch for
                                        // the code that slices the next chunk with key 16.
                                        strings[index++] = decoded;
                                        if ((pos += chunkLen) < length) {
                                            chunkLen = encoded.charAt(pos);
                                            break;
                                        }
                                        // Reached once the second source is used up;
                                        // decodedStrings starts with four null slots, one per
                                        // stored chunk, and both tables are in place before the
                                        // reflective calls run.
                                        encodedStrings = strings;
                                        decodedStrings = new String[4];
                                        // Packs the single long argument; the object returned by
                                        // the resolved static method is cast to BigInteger and
                                        // becomes ONE.
                                        Object[] oneArgs = ReflectiveAccess.pack(1L);
                                        Method oneMethod = ReflectiveAccess.method(719815022989843237L, key);
                                        BigInteger one;
                                        try {
                                            // Method.invoke wraps any exception thrown by the
                                            // target in InvocationTargetException; the catch
                                            // rethrows the target's own exception, and the same
                                            // unwrapping follows the other reflective calls in
                                            // this file.
                                            one = (BigInteger) oneMethod.invoke(null, oneArgs);
                                        } catch (InvocationTargetException thrown) {
                                            throw thrown.getTargetException();
                                        }
                                        ONE = one;
                                        Object[] twoArgs = ReflectiveAccess.pack(2L);
                                        Method twoMethod = ReflectiveAccess.method(719815022989843237L, key);
                                        BigInteger two;
                                        try {
                                            two = (BigInteger) twoMethod.invoke(null, twoArgs);
                                        } catch (InvocationTargetException thrown) {
                                            throw thrown.getTargetException();
                                        }
                                        TWO = two;
                                        Object[] threeArgs = ReflectiveAccess.pack(3L);
                                        Method threeMethod = ReflectiveAccess.method(719815022989843237L, key);
                                        BigInteger three;
                                        try {
                                            three = (BigInteger) threeMethod.invoke(null, threeArgs);
                                        } catch (InvocationTargetException thrown) {
                                            throw thrown.getTargetException();
                                        }
                                        THREE = three;
                                        // Leaves the chunk loop, which completes the static
                                        // initializer.
                                        break chunks;
                                    }
                                    default:
                                        // First-source chunk stored; if characters remain, the
                                        // next length is read and continue chunks slices it with
                                        // key 125 and stage -1.
                                        strings[index++] = decoded;
                                        if ((pos += chunkLen) < length) {
                                            chunkLen = encoded.charAt(pos);
                                            continue chunks;
                                        }
                                        encoded = "";
                                        length = "".length();
                                        chunkLen = '\u0018';
                                        pos = -1;
                                        break;
                                }
                                // Both switch cases that break out of the switch land here, so
                                // second-source chunks are always decoded with key 16 and stage 0;
                                // the break then leaves the decode loop and the stage loop
                                // restarts with the new chunk.
                                xorKey = 16;
                                pos++;
                                chunk = encoded.substring(pos, pos + chunkLen);
                                stage = 0;
                                break;
                            }
                            checkDone = 0;
                            continue;
                        }
                        // mixKey holds the chunk key and target the position to rewrite; one
                        // character is decoded per pass.
                        int mixKey = currentKey;
                        int target = charIndex;
                        while (true) {
                            char original = chars[target];
                            int mask;
                            // The mask cycles through seven values by position, so characters 0
                            // and 7 share a mask, as do 1 and 8; combined with the chunk key this
                            // gives a per-position XOR key.
                            switch (charIndex % 7) {
                                case 0:
                                    mask = 61;
                                    break;
                                case 1:
                                    mask = 18;
                                    break;
                                case 2:
                                    mask = 86;
                                    break;
                                case 3:
                                    mask = 104;
                                    break;
                                case 4:
                                    mask = 100;
                                    break;
                                case 5:
                                    mask = 36;
                                    break;
                                default:
                                    mask = 34;
                                    break;
                            }
                            // XOR with chunk key ^ mask rewrites the character in place, and chars
                            // becomes the decoded chunk once every position is done.
                            chars[target] = (char) (original ^ (mixKey ^ mask));
                            charIndex++;
                            // The chunk key is nonzero, 125 or 16, so control returns to the
                            // completion test after each character.
                            if (currentKey != 0) {
                                checkDone = 1;
                                break;
                            }
                            mixKey = currentKey;
                            target = currentKey;
                        }
                    }
                }
            }
        }
        catch (Throwable exc) {
            // Any failure during initialization, checked or not, is rethrown unchanged through
            // sneakyThrow; the JVM reports a non-Error thrown from a static initializer as
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw sneakyThrow(exc);
        }
    }

    // Validates the arguments, then runs the given number of randomized test rounds on the value.
    public static Prime findProbablePrime(BigInteger modBits, long anchor, SecureRandom rand, int ex) throws Throwable {
        // Derived from anchor by XOR with a fixed constant and passed as the long argument of the
        // validation call below, so each anchor gives its own value.
        long bitMask = anchor ^ 0x689ef193bf2aL;
        // Derived the same way with another constant; it is the first argument of the random-base
        // call in each round.
        long bitLength = anchor ^ 0xf1b6d10924bL;
        // Prime.isFlagSet is read once per call; when it is set, debugRun is 1 and most labeled
        // blocks below take their alternate exits instead of the normal checks.
        int debugRun = Prime.isFlagSet() ? 1 : 0;
        try {
            // Validation call: modBits, the derived key and a decoded message go to a static
            // method resolved by id, and whatever it throws reaches the caller.
            Object[] checkArgs = ReflectiveAccess.pack(modBits, bitMask,
                    decodeString(-1830785760 - 3388, -1830785760 - 7175, (int) anchor));
            Method checkMethod = ReflectiveAccess.method(6561853067099172149L, anchor);
            try {
                checkMethod.invoke(null, checkArgs);
            } catch (InvocationTargetException thrown) {
                throw thrown.getTargetException();
            }
            // A null random source is rejected before any derived value is computed.
            if (rand == null) {
                throw new IllegalArgumentException(decodeString(-1830785760 - 3387, 1830785760 + 5163, (int) anchor));
            }
        } catch (IllegalArgumentException caught) {
            throw wrapIllegal(caught);
        }
        BigInteger value;
        // Nested labeled blocks act as branches. On the normal path, with anchor positive and the
        // flag clear, control runs straight through: round-count check, an int query on modBits, a
        // bit query on modBits. It then falls out with value set to modBits.
        prepared: {
            int check;
            parityCheck: {
                int limit;
                smallCheck: {
                    roundsValid: {
                        IllegalArgumentException error;
                        try {
                            // check carries ex and limit 1 into the shared comparison below. With
                            // anchor 0 or negative, or with the flag set, the round-count check is
                            // skipped, and an ex equal to 1 returns the no-argument result at
                            // once.
                            check = ex;
                            limit = 1;
                            if (anchor <= 0L || debugRun != 0) {
                                break smallCheck;
                            }
                            // On the normal path ex must be at least 1; an ex of 0 or below falls
                            // through to the IllegalArgumentException with a decoded message.
                            if (check >= limit) {
                                break roundsValid;
                            }
                        } catch (IllegalArgumentException caught) {
                            try {
                                throw wrapIllegal(caught);
                            } catch (IllegalArgumentException rethrown) {
                                error = rethrown;
                                throw wrapIllegal(error);
                            }
                        }
                        try {
                            // The two computed ints are the slot bits and key bits for this
                            // message; together with anchor they choose its decodedStrings slot
                            // and form its key.
                            throw new IllegalArgumentException(decodeString(-1830785760 - 3386, -1830785760 - 9585, (int) anchor));
                        } catch (IllegalArgumentException caught) {
                            error = caught;
                        }
                        throw wrapIllegal(error);
                    }
                    try {
                        // The int returned by the no-argument method invoked on modBits becomes
                        // check; the normal path compares it with 2 below.
                        Object[] bitLengthArgs = ReflectiveAccess.noArgs();
                        Method bitLengthMethod = ReflectiveAccess.method(6721484279222483360L, anchor);
                        try {
                            check = (Integer) bitLengthMethod.invoke(modBits, bitLengthArgs);
                        } catch (InvocationTargetException thrown) {
                            throw thrown.getTargetException();
                        }
                        // limit takes debugRun. With a positive anchor and the flag set, control
                        // jumps past the next two checks with check still holding the int. An int
                        // of 0 then returns the result built from the 6561992534524526604L field
                        // value.
                        limit = debugRun;
                        if (anchor > 0L) {
                            if (limit != 0) {
                                break parityCheck;
                            }
                            limit = 2;
                        }
                    } catch (IllegalArgumentException caught) {
                        throw wrapIllegal(caught);
                    }
                }
                try {
                    // Normal path: when the int queried from modBits equals 2, the no-argument
                    // result with id 6561943988041409152L is returned and no round runs. For
                    // example, an int of 2 returns here, while 3 moves on to the bit query.
                    if (check == limit) {
                        Object[] resultArgs = ReflectiveAccess.noArgs();
                        Method resultMethod = ReflectiveAccess.method(6561943988041409152L, anchor);
                        try {
                            return (Prime) resultMethod.invoke(null, resultArgs);
                        } catch (InvocationTargetException thrown) {
                            throw thrown.getTargetException();
                        }
                    }
                } catch (IllegalArgumentException caught) {
                    throw wrapIllegal(caught);
                }
                try {
                    // The bit index starts as debugRun and is forced to 0 on the normal path; the
                    // boolean from the method invoked on modBits with that index becomes check as
                    // 1 or 0.
                    value = modBits;
                    int bit = debugRun;
                    if (anchor >= 0L) {
                        // With a non-negative anchor and the flag set, the bit query is skipped;
                        // value already holds modBits, so control goes straight to the round
                        // setup.
                        if (bit != 0) {
                            break prepared;
                        }
                        bit = 0;
                    }
                    Object[] testBitArgs = ReflectiveAccess.pack(bit);
                    Method testBitMethod = ReflectiveAccess.method(6721859632832517381L, anchor);
                    try {
                        check = ((Boolean) testBitMethod.invoke(value, testBitArgs)).booleanValue() ? 1 : 0;
                    } catch (InvocationTargetException thrown) {
                        throw thrown.getTargetException();
                    }
                } catch (IllegalArgumentException caught) {
                    throw wrapIllegal(caught);
                }
            }
            try {
                // check 0 here means the bit query returned false, or, on the flag path, that the
                // int query returned 0. The result is then built by the static method with id
                // 6588507501632711198L from the 6561992534524526604L field value, and no round
                // runs.
                if (check == 0) {
                    Object[] factorArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6561992534524526604L,
                            anchor).get(null));
                    Method factorMethod = ReflectiveAccess.method(6588507501632711198L, anchor);
                    try {
                        return (Prime) factorMethod.invoke(null, factorArgs);
                    } catch (InvocationTargetException thrown) {
                        throw thrown.getTargetException();
                    }
                }
            } catch (IllegalArgumentException caught) {
                throw wrapIllegal(caught);
            }
            // value is modBits on every path that reaches the round setup, and n keeps it for the
            // per-round calls.
            value = modBits;
        }
        BigInteger n = value;
        // nMinusOne is the method with id 6534241484621800690L invoked on modBits with the
        // 6588558052135661000L field value. The same method with the 6561992534524526604L field
        // value gives nMinusTwo, the third argument of each random-base call.
        Object[] minusOneArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L, anchor)
                .get(null));
        Method minusOneMethod = ReflectiveAccess.method(6534241484621800690L, anchor);
        BigInteger nMinusOne;
        try {
            nMinusOne = (BigInteger) minusOneMethod.invoke(modBits, minusOneArgs);
        } catch (InvocationTargetException thrown) {
            throw thrown.getTargetException();
        }
        Object[] minusTwoArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6561992534524526604L, anchor)
                .get(null));
        Method minusTwoMethod = ReflectiveAccess.method(6534241484621800690L, anchor);
        BigInteger nMinusTwo;
        try {
            nMinusTwo = (BigInteger) minusTwoMethod.invoke(modBits, minusTwoArgs);
        } catch (InvocationTargetException thrown) {
            throw thrown.getTargetException();
        }
        Object[] lowestBitArgs = ReflectiveAccess.noArgs();
        // shift is the int returned by a no-argument method on nMinusOne; it bounds the step loop
        // in each round.
        Method lowestBitMethod = ReflectiveAccess.method(6588646834622488575L, anchor);
        int shift;
        try {
            shift = (Integer) lowestBitMethod.invoke(nMinusOne, lowestBitArgs);
        } catch (InvocationTargetException thrown) {
            throw thrown.getTargetException();
        }
        Object[] shiftArgs = ReflectiveAccess.pack(shift);
        // oddPart is the method invoked on nMinusOne with shift; it is the exponent for the first
        // power of each round on the normal path.
        Method shiftMethod = ReflectiveAccess.method(6721450992274417918L, anchor);
        BigInteger oddPart;
        int round;
        try {
            oddPart = (BigInteger) shiftMethod.invoke(nMinusOne, shiftArgs);
            round = 0;
        } catch (InvocationTargetException thrown) {
            throw thrown.getTargetException();
        }
        // Set only when the random-base call reports an InvocationTargetException; the loop then
        // breaks and that exception's target is rethrown after the loop.
        InvocationTargetException failure;
        // Each pass is one round; round counts rounds that ended without a verdict, and the method
        // returns as soon as a round yields one.
        rounds: while (true) {
            Object result = null;
            int finished;
            // While rounds remain, a new base comes from the static method with id
            // 6534356421779937429L, called with bitLength, the 6561992534524526604L field value,
            // nMinusTwo and rand. For example, with ex 3, rounds 0, 1 and 2 each draw a base, and
            // at round 3 the no-argument result is returned instead.
            if (round < ex) {
                Object[] randomArgs = ReflectiveAccess.pack(bitLength,
                        ReflectiveAccess.field(6561992534524526604L, anchor).get(null), nMinusTwo, rand);
                Method randomMethod = ReflectiveAccess.method(6534356421779937429L, anchor);
                try {
                    result = randomMethod.invoke(null, randomArgs);
                } catch (InvocationTargetException thrown) {
                    failure = thrown;
                    break;
                }
                finished = 0;
            } else {
                finished = 1;
            }
            while (true) {
                if (finished != 0) {
                    // All ex rounds ended without a verdict: the same no-argument result as the
                    // early return for an int of 2 is returned when anchor is positive.
                    Object[] resultArgs = ReflectiveAccess.noArgs();
                    Method resultMethod = ReflectiveAccess.method(6561943988041409152L, anchor);
                    try {
                        result = (Prime) resultMethod.invoke(null, resultArgs);
                    } catch (InvocationTargetException thrown) {
                        throw thrown.getTargetException();
                    }
                    if (anchor > 0L) {
                        return (Prime) result;
                    }
                    finished = 0;
                    continue;
                }
                BigInteger base;
                try {
                    if (false) {
                        throw (InvocationTargetException) null;
                    }
                    base = (BigInteger) result;
                } catch (InvocationTargetException thrown) {
                    failure = thrown;
                    break;
                }
                // divisor is the method with id 6588741266188554810L invoked on the base with n,
                // computed before any power.
                Object[] divisorArgs = ReflectiveAccess.pack(n);
                Method divisorMethod = ReflectiveAccess.method(6588741266188554810L, anchor);
                BigInteger divisor;
                try {
                    divisor = (BigInteger) divisorMethod.invoke(base, divisorArgs);
                } catch (InvocationTargetException thrown) {
                    throw thrown.getTargetException();
                }
                BigInteger current;
                powered: {
                    BigInteger exponent;
                    exponentReady: {
                        coprime: {
                            IllegalArgumentException coprimeError;
                            try {
                                // Normal path: divisor is compared with the 6588558052135661000L
                                // field value. A comparison above 0 ends the whole call with the
                                // result built from divisor; 0 or below continues with base as the
                                // value and oddPart as the exponent.
                                current = divisor;
                                if (anchor <= 0L) {
                                    break powered;
                                }
                                exponent = (BigInteger) ReflectiveAccess.field(6588558052135661000L, anchor)
                                        .get(null);
                                // With the flag set the comparison is skipped, and the power is
                                // taken of divisor with the 6588558052135661000L field value as
                                // exponent.
                                if (debugRun != 0) {
                                    break exponentReady;
                                }
                                Object[] compareArgs = ReflectiveAccess.pack(exponent);
                                Method compareMethod = ReflectiveAccess.method(6721810121003490453L, anchor);
                                int comparison;
                                try {
                                    comparison = (Integer) compareMethod.invoke(current, compareArgs);
                                } catch (InvocationTargetException thrown) {
                                    throw thrown.getTargetException();
                                }
                                if (comparison <= 0) {
                                    break coprime;
                                }
                            } catch (IllegalArgumentException caught) {
                                try {
                                    throw wrapIllegal(caught);
                                } catch (IllegalArgumentException rethrown) {
                                    coprimeError = rethrown;
                                    throw wrapIllegal(coprimeError);
                                }
                            }
                            try {
                                Object[] factorArgs = ReflectiveAccess.pack(divisor);
                                Method factorMethod = ReflectiveAccess.method(6588507501632711198L, anchor);
                                try {
                                    return (Prime) factorMethod.invoke(null, factorArgs);
                                } catch (InvocationTargetException thrown) {
                                    throw thrown.getTargetException();
                                }
                            } catch (IllegalArgumentException caught) {
                                coprimeError = caught;
                            }
                            throw wrapIllegal(coprimeError);
                        }
                        current = base;
                        exponent = oddPart;
                    }
                    // current becomes the method with id 6721088303224788573L invoked on the
                    // chosen value with the exponent and n; the same method, with the
                    // 6561992534524526604L field value as exponent, drives every later step on
                    // power.
                    Object[] powerArgs = ReflectiveAccess.pack(exponent, n);
                    Method powerMethod = ReflectiveAccess.method(6721088303224788573L, anchor);
                    try {
                        current = (BigInteger) powerMethod.invoke(current, powerArgs);
                    } catch (InvocationTargetException thrown) {
                        throw thrown.getTargetException();
                    }
                }
                BigInteger power = current;
                int next;
                roundChecked: {
                    skipRound: {
                        nextRound: {
                            IllegalArgumentException stepError;
                            IllegalArgumentException wrapError;
                            failed: {
                                try {
                                    next = debugRun;
                                    // A negative anchor leaves the round with next equal to
                                    // debugRun and skips round++. A non-negative anchor with the
                                    // flag set also ends the round uncounted; next is then 1, so
                                    // the no-argument result is returned.
                                    if (anchor < 0L) {
                                        break roundChecked;
                                    }
                                    if (next != 0) {
                                        break skipRound;
                                    }
                                    Object[] equalsArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                            anchor).get(null));
                                    Method equalsMethod = ReflectiveAccess.method(6722175520503235537L, anchor);
                                    boolean isOne;
                                    try {
                                        isOne = (Boolean) equalsMethod.invoke(power, equalsArgs);
                                    } catch (InvocationTargetException thrown) {
                                        throw thrown.getTargetException();
                                    }
                                    // A power equal to the 6588558052135661000L field value ends
                                    // the round without a verdict, and round++ runs.
                                    if (isOne) {
                                        break nextRound;
                                    }
                                } catch (IllegalArgumentException caught) {
                                    try {
                                        throw wrapIllegal(caught);
                                    } catch (IllegalArgumentException rethrown) {
                                        stepError = rethrown;
                                        break failed;
                                    }
                                }
                                int matched;
                                initialMatch: {
                                    try {
                                        try {
                                            // A power equal to nMinusOne also ends the round
                                            // without a verdict on the normal path.
                                            Object[] equalsArgs = ReflectiveAccess.pack(nMinusOne);
                                            Method equalsMethod = ReflectiveAccess.method(6722175520503235537L, anchor);
                                            try {
                                                matched = ((Boolean) equalsMethod.invoke(power, equalsArgs)).booleanValue()
                                                        ? 1 : 0;
                                            } catch (InvocationTargetException thrown) {
                                                throw thrown.getTargetException();
                                            }
                                            if (debugRun != 0) {
                                                break initialMatch;
                                            }
                                        } catch (IllegalArgumentException caught) {
                                            stepError = caught;
                                            break failed;
                                        }
                                        if (matched != 0 && anchor > 0L) {
                                            break nextRound;
                                        }
                                    } catch (IllegalArgumentException caught) {
                                        wrapError = caught;
                                        throw wrapIllegal(wrapError);
                                    }
                                    // Flag path only: matched is reset, so found starts at 0.
                                    matched = 0;
                                }
                                // found records whether a later step produced nMinusOne, previous
                                // holds the power before the current one, and step counts
                                // transformations starting from 1.
                                int found = matched;
                                BigInteger previous = power;
                                int step = 1;
                                while (true) {
                                    int stepDone;
                                    // At most shift - 1 further steps run. For example, with shift
                                    // 3, steps 1 and 2 each replace power with the
                                    // 6721088303224788573L method result for the
                                    // 6561992534524526604L field value and n. When step reaches 3,
                                    // stepDone becomes 1.
                                    if (step < shift) {
                                        Object[] squareArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6561992534524526604L,
                                                anchor).get(null), n);
                                        Method squareMethod = ReflectiveAccess.method(6721088303224788573L, anchor);
                                        try {
                                            power = (BigInteger) squareMethod.invoke(power, squareArgs);
                                        } catch (InvocationTargetException thrown) {
                                            throw thrown.getTargetException();
                                        }
                                        stepDone = 0;
                                    } else {
                                        stepDone = 1;
                                    }
                                    // Lets a decision re-enter with a changed stepDone through
                                    // continue instead of going back to the step test; the plain
                                    // break on the normal path returns to the step test.
                                    while (true) {
                                        IllegalArgumentException stateError;
                                        IllegalArgumentException finalError;
                                        innerFailed: {
                                            int test;
                                            int state;
                                            stateRead: {
                                                afterSquaring: {
                                                    // stepDone 0: the fresh power is checked first
                                                    // against nMinusOne, then against the
                                                    // 6588558052135661000L field value.
                                                    if (stepDone == 0) {
                                                        squared: {
                                                            BigInteger squaredPower;
                                                            advance: {
                                                                oneChecked: {
                                                                    IllegalArgumentException checkError;
                                                                    try {
                                                                        Object[] equalsArgs = ReflectiveAccess.pack(nMinusOne);
                                                                        Method equalsMethod = ReflectiveAccess.method(6722175520503235537L,
                                                                                anchor);
                                                                        try {
                                                                            test = ((Boolean) equalsMethod.invoke(power,
                                                                                    equalsArgs)).booleanValue() ? 1 : 0;
                                                                        } catch (InvocationTargetException thrown) {
                                                                            throw thrown.getTargetException();
                                                                        }
                                                                        // A negative anchor leaves with state and test as
                                                                        // just computed; with the flag set, control goes to
                                                                        // the found-based test.
                                                                        state = debugRun;
                                                                        if (anchor < 0L) {
                                                                            break stateRead;
                                                                        }
                                                                        if (state != 0) {
                                                                            break afterSquaring;
                                                                        }
                                                                        if (debugRun != 0) {
                                                                            break oneChecked;
                                                                        }
                                                                    } catch (IllegalArgumentException caught) {
                                                                        try {
                                                                            throw wrapIllegal(caught);
                                                                        } catch (IllegalArgumentException rethrown) {
                                                                            checkError = rethrown;
                                                                            throw wrapIllegal(checkError);
                                                                        }
                                                                    }
                                                                    notMinusOne: {
                                                                        try {
                                                                            // A power other than nMinusOne moves on to the check
                                                                            // against the 6588558052135661000L field value.
                                                                            if (test == 0) {
                                                                                break notMinusOne;
                                                                            }
                                                                        } catch (IllegalArgumentException caught) {
                                                                            checkError = caught;
                                                                            throw wrapIllegal(checkError);
                                                                        }
                                                                        // A power equal to nMinusOne marks found. On the
                                                                        // normal path stepDone becomes 1, so the inner loop
                                                                        // re-enters the finishing branch, where found ends
                                                                        // the round without a verdict.
                                                                        found = 1;
                                                                        try {
                                                                            int flagSize = debugRun;
                                                                            if (anchor > 0L) {
                                                                                // ActionContext.setFlags receives a new int array
                                                                                // only off the normal path: length 2 for a positive
                                                                                // anchor with the flag set, and length debugRun for
                                                                                // an anchor of 0 or below.
                                                                                if (flagSize == 0) {
                                                                                    stepDone = 1;
                                                                                    continue;
                                                                                }
                                                                                flagSize = 2;
                                                                                ActionContext.setFlags(new int[flagSize]);
                                                                            } else {
                                                                                ActionContext.setFlags(new int[flagSize]);
                                                                            }
                                                                        } catch (IllegalArgumentException caught) {
                                                                            throw wrapIllegal(caught);
                                                                        }
                                                                    }
                                                                    try {
                                                                        // Normal path: a power equal to the
                                                                        // 6588558052135661000L field value stops stepping
                                                                        // early by setting stepDone to 1, so the finishing
                                                                        // branch runs with found still 0.
                                                                        if (anchor > 0L) {
                                                                            squaredPower = power;
                                                                            if (debugRun == 0) {
                                                                                Object[] equalsArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                                                                        anchor).get(null));
                                                                                Method equalsMethod = ReflectiveAccess.method(6722175520503235537L,
                                                                                        anchor);
                                                                                try {
                                                                                    test = ((Boolean) equalsMethod.invoke(squaredPower,
                                                                                            equalsArgs)).booleanValue() ? 1 : 0;
                                                                                    break oneChecked;
                                                                                } catch (InvocationTargetException thrown) {
                                                                                    throw thrown.getTargetException();
                                                                                }
                                                                            }
                                                                            break advance;
                                                                        }
                                                                        break squared;
                                                                    } catch (IllegalArgumentException caught) {
                                                                        throw wrapIllegal(caught);
                                                                    }
                                                                }
                                                                if (test != 0) {
                                                                    stepDone = 1;
                                                                    continue;
                                                                }
                                                                // Neither match: the current power becomes previous
                                                                // and step advances; the break that follows returns
                                                                // to the step test.
                                                                squaredPower = power;
                                                            }
                                                            previous = squaredPower;
                                                            step++;
                                                        }
                                                        if (debugRun != 0) {
                                                            stepDone = 1;
                                                            continue;
                                                        }
                                                        break;
                                                    }
                                                    // stepDone 1 on the normal path: test takes found,
                                                    // so a round in which some step reached nMinusOne
                                                    // ends without a verdict.
                                                    if (anchor <= 0L) {
                                                        stepDone = 0;
                                                        continue;
                                                    }
                                                    test = found;
                                                }
                                                try {
                                                    state = debugRun;
                                                } catch (IllegalArgumentException caught) {
                                                    stateError = caught;
                                                    break innerFailed;
                                                }
                                            }
                                            IllegalArgumentException lastError;
                                            stateReady: {
                                                oneTested: {
                                                    try {
                                                        if (anchor < 0L) {
                                                            break stateReady;
                                                        }
                                                        if (state != 0) {
                                                            break oneTested;
                                                        }
                                                        // The round survives here only through found;
                                                        // otherwise the final power is compared with the
                                                        // 6588558052135661000L field value.
                                                        if (test != 0) {
                                                            break nextRound;
                                                        }
                                                    } catch (IllegalArgumentException caught) {
                                                        stateError = caught;
                                                        break innerFailed;
                                                    }
                                                    try {
                                                        Object[] equalsArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                                                anchor).get(null));
                                                        Method equalsMethod = ReflectiveAccess.method(6722175520503235537L,
                                                                anchor);
                                                        try {
                                                            test = ((Boolean) equalsMethod.invoke(power, equalsArgs))
                                                                    .booleanValue() ? 1 : 0;
                                                        } catch (InvocationTargetException thrown) {
                                                            throw thrown.getTargetException();
                                                        }
                                                    } catch (IllegalArgumentException caught) {
                                                        finalError = caught;
                                                        throw wrapIllegal(finalError);
                                                    }
                                                }
                                                try {
                                                    state = debugRun;
                                                } catch (IllegalArgumentException caught) {
                                                    lastError = caught;
                                                    throw wrapIllegal(lastError);
                                                }
                                            }
                                            Object outcome;
                                            InvocationTargetException invokeError;
                                            factorReady: {
                                                compared: {
                                                    gcdReady: {
                                                        lastPowerKept: {
                                                            try {
                                                                // If the final power differs from that field value,
                                                                // previous becomes the final power, which is
                                                                // transformed once more. If that result also
                                                                // differs, it becomes previous. If the final power
                                                                // did equal the field value, previous keeps the
                                                                // power from the step before.
                                                                if (state != 0) {
                                                                    break gcdReady;
                                                                }
                                                                if (test != 0) {
                                                                    break lastPowerKept;
                                                                }
                                                            } catch (IllegalArgumentException caught) {
                                                                lastError = caught;
                                                                throw wrapIllegal(lastError);
                                                            }
                                                            previous = power;
                                                            Object[] squareArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6561992534524526604L,
                                                                    anchor).get(null), n);
                                                            Method squareMethod = ReflectiveAccess.method(6721088303224788573L,
                                                                    anchor);
                                                            BigInteger squaredValue;
                                                            try {
                                                                squaredValue = (BigInteger) squareMethod.invoke(power, squareArgs);
                                                            } catch (InvocationTargetException thrown) {
                                                                throw thrown.getTargetException();
                                                            }
                                                            try {
                                                                Object[] equalsArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                                                        anchor).get(null));
                                                                Method equalsMethod = ReflectiveAccess.method(6722175520503235537L,
                                                                        anchor);
                                                                try {
                                                                    test = ((Boolean) equalsMethod.invoke(squaredValue,
                                                                            equalsArgs)).booleanValue() ? 1 : 0;
                                                                } catch (InvocationTargetException thrown) {
                                                                    throw thrown.getTargetException();
                                                                }
                                                                if (debugRun != 0) {
                                                                    break gcdReady;
                                                                }
                                                                if (test == 0) {
                                                                    previous = squaredValue;
                                                                }
                                                            } catch (IllegalArgumentException caught) {
                                                                throw wrapIllegal(caught);
                                                            }
                                                        }
                                                        // The verdict value comes from previous through the
                                                        // same two calls that produced nMinusOne and divisor
                                                        // earlier: the 6534241484621800690L method with the
                                                        // 6588558052135661000L field value, then the
                                                        // 6588741266188554810L method with n.
                                                        Object[] subtractArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                                                anchor).get(null));
                                                        Method subtractMethod = ReflectiveAccess.method(6534241484621800690L,
                                                                anchor);
                                                        Object decremented;
                                                        try {
                                                            decremented = subtractMethod.invoke(previous, subtractArgs);
                                                        } catch (InvocationTargetException thrown) {
                                                            throw thrown.getTargetException();
                                                        }
                                                        Object[] finalDivisorArgs = ReflectiveAccess.pack(n);
                                                        Method finalDivisorMethod = ReflectiveAccess.method(6588741266188554810L,
                                                                anchor);
                                                        try {
                                                            divisor = (BigInteger) finalDivisorMethod.invoke(decremented, finalDivisorArgs);
                                                        } catch (InvocationTargetException thrown) {
                                                            throw thrown.getTargetException();
                                                        }
                                                        try {
                                                            outcome = divisor;
                                                            if (anchor <= 0L) {
                                                                break factorReady;
                                                            }
                                                            // With the flag set, the comparison is skipped and
                                                            // the result is built from divisor directly.
                                                            if (debugRun != 0) {
                                                                break compared;
                                                            }
                                                            Object[] finalCompareArgs = ReflectiveAccess.pack(ReflectiveAccess.field(6588558052135661000L,
                                                                    anchor).get(null));
                                                            Method finalCompareMethod = ReflectiveAccess.method(6721810121003490453L,
                                                                    anchor);
                                                            try {
                                                                // The result is compared with the
                                                                // 6588558052135661000L field value. A comparison of
                                                                // 0 or below returns the no-argument result with id
                                                                // 6588272298401797277L. Above 0, the result is built
                                                                // from divisor by the 6588507501632711198L method,
                                                                // the same builder the early exits use.
                                                                test = (Integer) finalCompareMethod.invoke(outcome, finalCompareArgs);
                                                            } catch (InvocationTargetException thrown) {
                                                                throw thrown.getTargetException();
                                                            }
                                                        } catch (IllegalArgumentException caught) {
                                                            throw wrapIllegal(caught);
                                                        }
                                                    }
                                                    if (test <= 0) {
                                                        Object[] compositeArgs = ReflectiveAccess.noArgs();
                                                        Method compositeMethod = ReflectiveAccess.method(6588272298401797277L,
                                                                anchor);
                                                        try {
                                                            return (Prime) compositeMethod.invoke(null, compositeArgs);
                                                        } catch (InvocationTargetException thrown) {
                                                            throw thrown.getTargetException();
                                                        }
                                                    }
                                                    outcome = divisor;
                                                }
                                                Object[] finalFactorArgs = ReflectiveAccess.pack(outcome);
                                                Method finalFactorMethod = ReflectiveAccess.method(6588507501632711198L,
                                                        anchor);
                                                try {
                                                    outcome = finalFactorMethod.invoke(null, finalFactorArgs);
                                                } catch (InvocationTargetException thrown) {
                                                    invokeError = thrown;
                                                    throw invokeError.getTargetException();
                                                }
                                            }
                                            try {
                                                if (false) {
                                                    throw (InvocationTargetException) null;
                                                }
                                                // outcome holds the Prime returned by the builder.
                                                return (Prime) outcome;
                                            } catch (InvocationTargetException thrown) {
                                                invokeError = thrown;
                                            }
                                            throw invokeError.getTargetException();
                                        }
                                        // The stored IllegalArgumentException is rethrown
                                        // unchanged; since wrapIllegal returns its argument, the
                                        // inner catch only passes the same object on.
                                        try {
                                            throw wrapIllegal(stateError);
                                        } catch (IllegalArgumentException caught) {
                                            finalError = caught;
                                        }
                                        throw wrapIllegal(finalError);
                                    }
                                }
                            }
                            try {
                                throw wrapIllegal(stepError);
                            } catch (IllegalArgumentException caught) {
                                wrapError = caught;
                            }
                            throw wrapIllegal(wrapError);
                        }
                        // A round without a verdict is counted here.
                        round++;
                    }
                    next = debugRun;
                }
                // With the flag clear, the next round starts. With it set, finished becomes 1, and
                // the next pass returns the no-argument result when anchor is positive.
                if (next == 0) {
                    continue rounds;
                }
                finished = 1;
            }
            break;
        }
        // Reached only through a break after a failed random-base call; the callee's own exception
        // is rethrown.
        throw failure.getTargetException();
    }

    /**
     * Checks verifiedPrime and either returns normally or throws IllegalArgumentException whose
     * message is m followed by a decoded suffix. On the normal path, with longKey non-negative and
     * the flag clear, it rejects null. It then requires the int from one no-argument method to be
     * at least 1 and the int from a second to be at least 2.
     */
    private static void checkArgument(BigInteger verifiedPrime, long longKey, String m) throws Throwable {
        boolean debugRun = Prime.isFlagSet();
        IllegalArgumentException error;
        invalid: {
            IllegalArgumentException failure;
            IllegalArgumentException wrapped;
            wrapFailure: {
                InvocationTargetException invokeError;
                invokeFailed: {
                    Object value;
                    signumRead: {
                        try {
                            value = verifiedPrime;
                            // A negative longKey skips the null check and goes straight to the
                            // first query; the flag also skips the null check.
                            if (longKey < 0L) {
                                break signumRead;
                            }
                            if (!debugRun) {
                                if (value == null) {
                                    break invalid;
                                }
                                value = verifiedPrime;
                            }
                        } catch (IllegalArgumentException caught) {
                            throw wrapIllegal(caught);
                        }
                        try {
                            Object[] signumArgs = ReflectiveAccess.noArgs();
                            // The method resolved from id -1910995418771047353L and longKey is
                            // invoked on verifiedPrime, and its int result becomes count; an
                            // InvocationTargetException is unwrapped through invokeFailed.
                            Method signumMethod = ReflectiveAccess.method(-1910995418771047353L, longKey);
                            try {
                                value = signumMethod.invoke(value, signumArgs);
                            } catch (InvocationTargetException thrown) {
                                invokeError = thrown;
                                break invokeFailed;
                            }
                        } catch (IllegalArgumentException caught) {
                            failure = caught;
                            break wrapFailure;
                        }
                    }
                    int count;
                    int minimum;
                    bitLengthRead: {
                        try {
                            try {
                                if (false) {
                                    throw (InvocationTargetException) null;
                                }
                                count = (Integer) value;
                            } catch (InvocationTargetException thrown) {
                                invokeError = thrown;
                                break invokeFailed;
                            }
                            minimum = 1;
                            // A negative longKey or the flag ends the checks after this first
                            // query, so only count >= 1 is required.
                            if (longKey < 0L || debugRun) {
                                break bitLengthRead;
                            }
                            // Normal path: a count below 1 rejects the value at once, before the
                            // second query.
                            if (count < minimum) {
                                break invalid;
                            }
                        } catch (IllegalArgumentException caught) {
                            failure = caught;
                            break wrapFailure;
                        }
                        try {
                            Object[] bitLengthArgs = ReflectiveAccess.noArgs();
                            // Second query: the int from the method with id -2130788895439321462L
                            // on verifiedPrime must be at least 2. For example, 1 is rejected and
                            // 2 is accepted.
                            Method bitLengthMethod = ReflectiveAccess.method(-2130788895439321462L, longKey);
                            try {
                                count = (Integer) bitLengthMethod.invoke(verifiedPrime, bitLengthArgs);
                                minimum = 2;
                            } catch (InvocationTargetException thrown) {
                                throw thrown.getTargetException();
                            }
                        } catch (IllegalArgumentException caught) {
                            wrapped = caught;
                            throw wrapIllegal(wrapped);
                        }
                    }
                    try {
                        if (count < minimum) {
                            break invalid;
                        }
                        return;
                    } catch (IllegalArgumentException caught) {
                        error = caught;
                        throw wrapIllegal(error);
                    }
                }
                try {
                    // The callee's exception is rethrown; an IllegalArgumentException is caught
                    // and rethrown unchanged through wrapIllegal, so both routes end with the same
                    // exception object.
                    throw invokeError.getTargetException();
                } catch (IllegalArgumentException caught) {
                    failure = caught;
                }
            }
            try {
                throw wrapIllegal(failure);
            } catch (IllegalArgumentException caught) {
                wrapped = caught;
            }
            throw wrapIllegal(wrapped);
        }
        try {
            // Every rejection lands here; the message is m followed by the decoded suffix, and a
            // null m contributes the text null.
            throw new IllegalArgumentException("" + m + decodeString(1668521100 + 17473, -1668521100 - 16539, (int) longKey));
        } catch (IllegalArgumentException caught) {
            error = caught;
        }
        throw wrapIllegal(error);
    }

    /**
     * Returns the same exception, so throw wrapIllegal(e) behaves exactly like throw e.
     */
    private static IllegalArgumentException wrapIllegal(IllegalArgumentException ex) {
        return ex;
    }

    // Decodes the table entry selected by the keys and caches the result.
    private static String decodeString(int slotBits, int keyBits, int key) {
        // The slot index is the low 16 bits of slotBits ^ key ^ 0x1cb, and only 0..3 exist. For
        // example, if slotBits ^ key equals 0x1c9, the slot is 0x1c9 ^ 0x1cb = 2. A result of 4 or
        // more throws ArrayIndexOutOfBoundsException.
        int index = (slotBits ^ key ^ 0x1cb) & 0xffff;
        // Decoding happens once per slot. Later calls return the cached string without looking at
        // keyBits, so the first call for a slot fixes its text.
        if (decodedStrings[index] == null) {
            char[] s = encodedStrings[index].toCharArray();
            int tableValue;
            // The seed is picked by the low byte of the first stored character through a 256-way
            // lookup; every case gives a value from 0 to 255, so the subtractions below stay
            // within -255..255.
            switch (s[0] & 0xff) {
                case 0:
                    tableValue = 120;
                    break;
                case 1:
                    tableValue = 94;
                    break;
                case 2:
                    tableValue = 67;
                    break;
                case 3:
                    tableValue = 63;
                    break;
                case 4:
                    tableValue = 97;
                    break;
                case 5:
                    tableValue = 86;
                    break;
                case 6:
                    tableValue = 100;
                    break;
                case 7:
                    tableValue = 176;
                    break;
                case 8:
                    tableValue = 44;
                    break;
                case 9:
                    tableValue = 39;
                    break;
                case 10:
                    tableValue = 89;
                    break;
                case 11:
                    tableValue = 160;
                    break;
                case 12:
                    tableValue = 46;
                    break;
                case 13:
                    tableValue = 194;
                    break;
                case 14:
                    tableValue = 211;
                    break;
                case 15:
                    tableValue = 171;
                    break;
                case 16:
                    tableValue = 155;
                    break;
                case 17:
                    tableValue = 74;
                    break;
                case 18:
                    tableValue = 167;
                    break;
                case 19:
                    tableValue = 129;
                    break;
                case 20:
                    tableValue = 205;
                    break;
                case 21:
                    tableValue = 121;
                    break;
                case 22:
                    tableValue = 137;
                    break;
                case 23:
                    tableValue = 145;
                    break;
                case 24:
                    tableValue = 200;
                    break;
                case 25:
                    tableValue = 162;
                    break;
                case 26:
                    tableValue = 224;
                    break;
                case 27:
                    tableValue = 122;
                    break;
                case 28:
                    tableValue = 231;
                    break;
                case 29:
                    tableValue = 9;
                    break;
                case 30:
                    tableValue = 8;
                    break;
                case 31:
                    tableValue = 71;
                    break;
                case 32:
                    tableValue = 158;
                    break;
                case 33:
                    tableValue = 21;
                    break;
                case 34:
                    tableValue = 33;
                    break;
                case 35:
                    tableValue = 43;
                    break;
                case 36:
                    tableValue = 113;
                    break;
                case 37:
                    tableValue = 244;
                    break;
                case 38:
                    tableValue = 138;
                    break;
                case 39:
                    tableValue = 64;
                    break;
                case 40:
                    tableValue = 101;
                    break;
                case 41:
                    tableValue = 206;
                    break;
                case 42:
                    tableValue = 78;
                    break;
                case 43:
                    tableValue = 65;
                    break;
                case 44:
                    tableValue = 13;
                    break;
                case 45:
                    tableValue = 96;
                    break;
                case 46:
                    tableValue = 126;
                    break;
                case 47:
                    tableValue = 245;
                    break;
                case 48:
                    tableValue = 174;
                    break;
                case 49:
                    tableValue = 69;
                    break;
                case 50:
                    tableValue = 105;
                    break;
                case 51:
                    tableValue = 217;
                    break;
                case 52:
                    tableValue = 195;
                    break;
                case 53:
                    tableValue = 233;
                    break;
                case 54:
                    tableValue = 60;
                    break;
                case 55:
                    tableValue = 98;
                    break;
                case 56:
                    tableValue = 202;
                    break;
                case 57:
                    tableValue = 165;
                    break;
                case 58:
                    tableValue = 12;
                    break;
                case 59:
                    tableValue = 26;
                    break;
                case 60:
                    tableValue = 36;
                    break;
                case 61:
                    tableValue = 133;
                    break;
                case 62:
                    tableValue = 173;
                    break;
                case 63:
                    tableValue = 208;
                    break;
                case 64:
                    tableValue = 169;
                    break;
                case 65:
                    tableValue = 52;
                    break;
                case 66:
                    tableValue = 238;
                    break;
                case 67:
                    tableValue = 149;
                    break;
                case 68:
                    tableValue = 34;
                    break;
                case 69:
                    tableValue = 77;
                    break;
                case 70:
                    tableValue = 193;
                    break;
                case 71:
                    tableValue = 168;
                    break;
                case 72:
                    tableValue = 140;
                    break;
                case 73:
                    tableValue = 54;
                    break;
                case 74:
                    tableValue = 112;
                    break;
                case 75:
                    tableValue = 14;
                    break;
                case 76:
                    tableValue = 92;
                    break;
                case 77:
                    tableValue = 236;
                    break;
                case 78:
                    tableValue = 11;
                    break;
                case 79:
                    tableValue = 5;
                    break;
                case 80:
                    tableValue = 199;
                    break;
                case 81:
                    tableValue = 242;
                    break;
                case 82:
                    tableValue = 198;
                    break;
                case 83:
                    tableValue = 72;
                    break;
                case 84:
                    tableValue = 210;
                    break;
                case 85:
                    tableValue = 223;
                    break;
                case 86:
                    tableValue = 110;
                    break;
                case 87:
                    tableValue = 170;
                    break;
                case 88:
                    tableValue = 190;
                    break;
                case 89:
                    tableValue = 246;
                    break;
                case 90:
                    tableValue = 156;
                    break;
                case 91:
                    tableValue = 42;
                    break;
                case 92:
                    tableValue = 239;
                    break;
                case 93:
                    tableValue = 186;
                    break;
                case 94:
                    tableValue = 192;
                    break;
                case 95:
                    tableValue = 80;
                    break;
                case 96:
                    tableValue = 248;
                    break;
                case 97:
                    tableValue = 201;
                    break;
                case 98:
                    tableValue = 15;
                    break;
                case 99:
                    tableValue = 228;
                    break;
                case 100:
                    tableValue = 152;
                    break;
                case 101:
                    tableValue = 62;
                    break;
                case 102:
                    tableValue = 252;
                    break;
                case 103:
                    tableValue = 109;
                    break;
                case 104:
                    tableValue = 191;
                    break;
                case 105:
                    tableValue = 85;
                    break;
                case 106:
                    tableValue = 32;
                    break;
                case 107:
                    tableValue = 159;
                    break;
                case 108:
                    tableValue = 29;
                    break;
                case 109:
                    tableValue = 103;
                    break;
                case 110:
                    tableValue = 56;
                    break;
                case 111:
                    tableValue = 230;
                    break;
                case 112:
                    tableValue = 1;
                    break;
                case 113:
                    tableValue = 215;
                    break;
                case 114:
                    tableValue = 196;
                    break;
                case 115:
                    tableValue = 48;
                    break;
                case 116:
                    tableValue = 25;
                    break;
                case 117:
                    tableValue = 227;
                    break;
                case 118:
                    tableValue = 221;
                    break;
                case 119:
                    tableValue = 37;
                    break;
                case 120:
                    tableValue = 19;
                    break;
                case 121:
                    tableValue = 154;
                    break;
                case 122:
                    tableValue = 115;
                    break;
                case 123:
                    tableValue = 212;
                    break;
                case 124:
                    tableValue = 143;
                    break;
                case 125:
                    tableValue = 55;
                    break;
                case 126:
                    tableValue = 247;
                    break;
                case 127:
                    tableValue = 177;
                    break;
                case 128:
                    tableValue = 134;
                    break;
                case 129:
                    tableValue = 135;
                    break;
                case 130:
                    tableValue = 225;
                    break;
                case 131:
                    tableValue = 234;
                    break;
                case 132:
                    tableValue = 66;
                    break;
                case 133:
                    tableValue = 151;
                    break;
                case 134:
                    tableValue = 125;
                    break;
                case 135:
                    tableValue = 30;
                    break;
                case 136:
                    tableValue = 117;
                    break;
                case 137:
                    tableValue = 163;
                    break;
                case 138:
                    tableValue = 118;
                    break;
                case 139:
                    tableValue = 222;
                    break;
                case 140:
                    tableValue = 59;
                    break;
                case 141:
                    tableValue = 18;
                    break;
                case 142:
                    tableValue = 83;
                    break;
                case 143:
                    tableValue = 93;
                    break;
                case 144:
                    tableValue = 82;
                    break;
                case 145:
                    tableValue = 207;
                    break;
                case 146:
                    tableValue = 216;
                    break;
                case 147:
                    tableValue = 218;
                    break;
                case 148:
                    tableValue = 241;
                    break;
                case 149:
                    tableValue = 214;
                    break;
                case 150:
                    tableValue = 180;
                    break;
                case 151:
                    tableValue = 255;
                    break;
                case 152:
                    tableValue = 45;
                    break;
                case 153:
                    tableValue = 79;
                    break;
                case 154:
                    tableValue = 161;
                    break;
                case 155:
                    tableValue = 2;
                    break;
                case 156:
                    tableValue = 179;
                    break;
                case 157:
                    tableValue = 40;
                    break;
                case 158:
                    tableValue = 35;
                    break;
                case 159:
                    tableValue = 136;
                    break;
                case 160:
                    tableValue = 23;
                    break;
                case 161:
                    tableValue = 7;
                    break;
                case 162:
                    tableValue = 53;
                    break;
                case 163:
                    tableValue = 22;
                    break;
                case 164:
                    tableValue = 183;
                    break;
                case 165:
                    tableValue = 10;
                    break;
                case 166:
                    tableValue = 128;
                    break;
                case 167:
                    tableValue = 123;
                    break;
                case 168:
                    tableValue = 102;
                    break;
                case 169:
                    tableValue = 235;
                    break;
                case 170:
                    tableValue = 0;
                    break;
                case 171:
                    tableValue = 189;
                    break;
                case 172:
                    tableValue = 107;
                    break;
                case 173:
                    tableValue = 116;
                    break;
                case 174:
                    tableValue = 178;
                    break;
                case 175:
                    tableValue = 249;
                    break;
                case 176:
                    tableValue = 68;
                    break;
                case 177:
                    tableValue = 49;
                    break;
                case 178:
                    tableValue = 27;
                    break;
                case 179:
                    tableValue = 144;
                    break;
                case 180:
                    tableValue = 24;
                    break;
                case 181:
                    tableValue = 38;
                    break;
                case 182:
                    tableValue = 31;
                    break;
                case 183:
                    tableValue = 50;
                    break;
                case 184:
                    tableValue = 148;
                    break;
                case 185:
                    tableValue = 95;
                    break;
                case 186:
                    tableValue = 219;
                    break;
                case 187:
                    tableValue = 203;
                    break;
                case 188:
                    tableValue = 108;
                    break;
                case 189:
                    tableValue = 164;
                    break;
                case 190:
                    tableValue = 91;
                    break;
                case 191:
                    tableValue = 185;
                    break;
                case 192:
                    tableValue = 172;
                    break;
                case 193:
                    tableValue = 58;
                    break;
                case 194:
                    tableValue = 17;
                    break;
                case 195:
                    tableValue = 81;
                    break;
                case 196:
                    tableValue = 181;
                    break;
                case 197:
                    tableValue = 254;
                    break;
                case 198:
                    tableValue = 6;
                    break;
                case 199:
                    tableValue = 147;
                    break;
                case 200:
                    tableValue = 220;
                    break;
                case 201:
                    tableValue = 70;
                    break;
                case 202:
                    tableValue = 87;
                    break;
                case 203:
                    tableValue = 51;
                    break;
                case 204:
                    tableValue = 153;
                    break;
                case 205:
                    tableValue = 175;
                    break;
                case 206:
                    tableValue = 106;
                    break;
                case 207:
                    tableValue = 90;
                    break;
                case 208:
                    tableValue = 28;
                    break;
                case 209:
                    tableValue = 132;
                    break;
                case 210:
                    tableValue = 104;
                    break;
                case 211:
                    tableValue = 119;
                    break;
                case 212:
                    tableValue = 75;
                    break;
                case 213:
                    tableValue = 130;
                    break;
                case 214:
                    tableValue = 76;
                    break;
                case 215:
                    tableValue = 232;
                    break;
                case 216:
                    tableValue = 73;
                    break;
                case 217:
                    tableValue = 226;
                    break;
                case 218:
                    tableValue = 187;
                    break;
                case 219:
                    tableValue = 188;
                    break;
                case 220:
                    tableValue = 99;
                    break;
                case 221:
                    tableValue = 213;
                    break;
                case 222:
                    tableValue = 84;
                    break;
                case 223:
                    tableValue = 124;
                    break;
                case 224:
                    tableValue = 184;
                    break;
                case 225:
                    tableValue = 131;
                    break;
                case 226:
                    tableValue = 182;
                    break;
                case 227:
                    tableValue = 3;
                    break;
                case 228:
                    tableValue = 141;
                    break;
                case 229:
                    tableValue = 157;
                    break;
                case 230:
                    tableValue = 250;
                    break;
                case 231:
                    tableValue = 16;
                    break;
                case 232:
                    tableValue = 139;
                    break;
                case 233:
                    tableValue = 20;
                    break;
                case 234:
                    tableValue = 150;
                    break;
                case 235:
                    tableValue = 142;
                    break;
                case 236:
                    tableValue = 253;
                    break;
                case 237:
                    tableValue = 127;
                    break;
                case 238:
                    tableValue = 209;
                    break;
                case 239:
                    tableValue = 111;
                    break;
                case 240:
                    tableValue = 229;
                    break;
                case 241:
                    tableValue = 114;
                    break;
                case 242:
                    tableValue = 4;
                    break;
                case 243:
                    tableValue = 204;
                    break;
                case 244:
                    tableValue = 197;
                    break;
                case 245:
                    tableValue = 146;
                    break;
                case 246:
                    tableValue = 88;
                    break;
                case 247:
                    tableValue = 251;
                    break;
                case 248:
                    tableValue = 237;
                    break;
                case 249:
                    tableValue = 240;
                    break;
                case 250:
                    tableValue = 243;
                    break;
                case 251:
                    tableValue = 47;
                    break;
                case 252:
                    tableValue = 41;
                    break;
                case 253:
                    tableValue = 166;
                    break;
                case 254:
                    tableValue = 61;
                    break;
                default:
                    tableValue = 57;
                    break;
            }
            int seed = tableValue;
            int mixed;
            // evenKey is the low byte of keyBits ^ key minus the seed, brought back into 0..255 by
            // adding 256 when negative. For example, a low byte of 10 with a seed of 30 gives -20,
            // then 236.
            int evenKey = ((mixed = keyBits ^ key) & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // oddKey does the same with bits 8 to 15 of keyBits ^ key, so even and odd positions
            // start from separate bytes.
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Starts at index 0, so the first character, which chose the seed, is decoded too.
            for (int i = 0; i < s.length; i++) {
                int parity = i % 2;
                char ch = s[i];
                if (parity == 0) {
                    // After each even character the key is rotated right by three within 8 bits
                    // and XORed with the decoded character, so each output depends on all earlier
                    // characters of the same parity. For example, a key of 6 rotates to 192 before
                    // that XOR.
                    s[i] = (char) (ch ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ s[i]) & 0xff;
                } else {
                    // Odd positions follow the same rule with their own key.
                    s[i] = (char) (ch ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ s[i]) & 0xff;
                }
            }
            // Interned and stored under the slot, so the cache check above skips decoding from now
            // on.
            decodedStrings[index] = new String(s).intern();
        }
        return decodedStrings[index];
    }

    /**
     * The unchecked cast to T is erased at run time, so the throwable is rethrown as-is even when
     * it is a checked exception. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t), and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }
}
