/*
 * Builds a list of SharingOption tips with an on/off map keyed by option id, and on refreshTips
 * sends the enabled choices through an object held by the instance. The constructor checks its
 * arguments, derives sub-keys from its long key, and asks the resolver for edition and
 * subscription facts. It then builds a RemoteActionService, collects the tips, seeds each option's
 * id as false and invokes one last method on itself. Nearly every call goes through reflective
 * Method and field handles fetched by a constant and a key. InvocationTargetException is unwrapped
 * and any Throwable is rethrown unchecked through sneakyThrow. Message text comes from a 22-entry
 * string table that getData decodes, and failure codes are turned into exceptions by
 * throwInvalidArgument.
 */
package com.intellij.ide.actions.links;

import com.intellij.collector.result.ActionResult;
import com.intellij.ide.feedback.ActionContext;
import com.intellij.ide.feedback.Edition;
import com.intellij.ide.codewithme.proxy.CardKind;
import com.intellij.ide.codewithme.proxy.ClientSession;
import com.intellij.ide.statistics.proxy.EventFilter;
import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.confirm.LicenseContext;
import com.intellij.ide.confirm.RemoteActionService;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.codeWithMe.model.w;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The AbstractSurvey superclass receives the context, edition, resolver, session, a key derived
 * from the caller's key, and the license context. refreshTips, setFlag, hasFlag and isEnabled are
 * the TipsSurvey entry points.
 */
public final class SubscriptionTipsManager extends AbstractSurvey implements TipsSurvey {
    /**
     * Assigned last in the static initializer, after both string arrays exist.
     */
    private static final Logger LOG;

    /**
     * True when the constructor's edition equals the one returned by the first reflective resolver
     * call. It is fixed for the object's lifetime.
     */
    private final boolean sameEdition;
    /**
     * Boolean answer of a resolver call made once during construction with the constructor's
     * edition.
     */
    private final boolean hasSubscription;
    /**
     * Stored as the caller passed it. A null executor is rejected first with code 4.
     */
    @NotNull
    private final Executor executor;
    /**
     * Unlike the other instance fields, this one is not final. The constructor writes a new
     * RemoteActionService only through a reflective field handle's set call, never by a plain
     * assignment.
     */
    @NotNull
    private RemoteActionService service;
    /**
     * collectTips reads an ApplicationInfoEx from an instance field for the subscription form id
     * and for the availability of subscription tips.
     */
    @NotNull
    private final ApplicationInfoEx appInfo;
    /**
     * An insertion-ordered map from String to Boolean. LinkedHashMap keeps a key's first position
     * even when the key is put again, so iteration over its entries follows first-insertion order.
     */
    private final Map<String, Boolean> flags = new LinkedHashMap<>();
    /**
     * Holds the list returned by the reflective tip-collection call in the constructor. The
     * reference is assigned directly, without copying.
     */
    private final List<SharingOption> tips;
    /**
     * Answer of a static Boolean call on the edition and resolver, computed once in the
     * constructor.
     */
    private final boolean enabled;

    /**
     * Raw records produced by the static initializer. getData reads a slot from it and never
     * writes to it.
     */
    private static final String encodedStrings[];
    /**
     * Decode cache parallel to encodedStrings. A null slot means that entry has not been decoded
     * yet.
     */
    private static final String decodedStrings[];

    // Unpacks the string table that getData decodes on demand.
    static {
        // Both this array and the decode cache have 22 slots, so every record the two segments
        // yield has to fit into them.
        String[] unpacked = new String[22];
        int count = 0;
        // First packed segment. After its first record, each record is a length char followed by
        // that many encoded chars.
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first record, as a char value. '5' is 53, so the first substring spans 53
        // chars.
        char chunkLength = '5';
        // Starts at -1 because each pass first increments it to step past a length char. The first
        // record has no length char in front, so the increment lands on index 0.
        int offset = -1;
        // XOR seed for the current segment. The second segment replaces it.
        int seed = 54;
        boolean lastPart = false;
        // Runs once per record across both segments. The lastPart flag makes the second time a
        // segment runs out end the loop.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with period seven over the positions in a record, so position 8
                // uses the same mask as position 1, namely 91.
                switch (pos % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                // Each char is XORed with seed ^ mask. For the first segment at position 1 this is
                // 54 ^ 91 = 109. XOR with the same value twice restores a char, so the step is its
                // own inverse.
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);
            // Interning makes equal unpacked records share one String instance.
            unpacked[count++] = new String(chars).intern();
            // After a record, offset points at the next length char. If that char is still inside
            // the segment, its value becomes the next chunk length, and the next pass increments
            // offset past it.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Reached when a segment is used up. The second time this happens, the table is
            // complete.
            if (lastPart) {
                break;
            }
            // Switches to the second segment with its own first length (0x15, that is 21), seed 29
            // and a reset offset.
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0015';
            offset = -1;
            seed = 29;
            lastPart = true;
        }
        // The static arrays are published only now, followed by LOG, so getData works on a
        // complete table.
        encodedStrings = unpacked;
        decodedStrings = new String[22];
        LOG = Logger.getInstance(SubscriptionTipsManager.class);
    }

    /**
     * Every sub-key this constructor computes is the long key XORed with its own constant.
     * Changing one constant therefore changes only the call that uses it.
     */
    public SubscriptionTipsManager(@NotNull ActionContext actionContext,
                                   @NotNull Edition edition,
                                   @NotNull ActionNameResolver resolver,
                                   @NotNull ClientSession session,
                                   @NotNull Executor executor,
                                   @NotNull ApplicationInfoEx appInfo,
                                   @NotNull long key,
                                   @NotNull LicenseContext licenseContext) {
        // The superclass gets key XOR a fixed constant rather than the raw key. Because super must
        // come first, it runs before the null checks below and sees the arguments unchecked.
        super(actionContext, edition, resolver, session, key ^ 0x71b66c672e0eL, licenseContext);
        // Each null check reports its argument's position, 0 through 6. throwInvalidArgument
        // builds the message from that index and never returns normally.
        if (actionContext == null) {
            throwInvalidArgument(0);
        }
        if (edition == null) {
            throwInvalidArgument(1);
        }
        if (resolver == null) {
            throwInvalidArgument(2);
        }
        if (session == null) {
            throwInvalidArgument(3);
        }
        if (executor == null) {
            throwInvalidArgument(4);
        }
        if (appInfo == null) {
            throwInvalidArgument(5);
        }
        if (licenseContext == null) {
            throwInvalidArgument(6);
        }
        // Each of these sub-keys feeds exactly one of the steps below, usually as the leading
        // argument of a reflective call.
        long editionKey = key ^ 0xf6244fd96a2L;
        long subscriptionKey = key ^ 0x207746442943L;
        long serviceKey = key ^ 0x652805551acfL;
        // serviceKey is split into three parts: bits 63–48, bits 47–32 and the low 32 bits. For
        // serviceKey 0x0001000200000003, high is 1, middle is 2 and low is 3. High and middle are
        // later narrowed to short, which keeps all 16 of their bits.
        int serviceHigh = (int) (serviceKey >>> 48);
        // Shifting left by 16 drops the top part, and the unsigned shift right by 48 then leaves
        // only bits 47–32.
        int serviceMiddle = (int) (serviceKey << 16 >>> 48);
        // Shifting left then unsigned right by 32 zero-fills the upper half. The int cast keeps
        // the low 32 bits, which may come out negative.
        int serviceLow = (int) (serviceKey << 32 >>> 32);
        long tipsKey = key ^ 0xcd0d1010d7L;
        long enabledKey = key ^ 0x42e28ebd48dL;
        long syncKey = key ^ 0x103632e03b5dL;
        // Every reflective call in this block rethrows the InvocationTargetException's target, so
        // callers see the invoked method's own exception. The outer catch then passes anything,
        // checked or not, through sneakyThrow.
        try {
            Object[] selectedArgs = w.a(editionKey);
            Method selectedMethod = w.d(4273656147104860412L, key);
            Edition selected;
            try {
                // Invoked on the resolver with arguments built from editionKey. The result is cast
                // to Edition, so a result of another type fails here with ClassCastException.
                selected = (Edition) selectedMethod.invoke(resolver, selectedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // equals is called on the non-null edition argument, so a null result from the
            // resolver just gives false.
            sameEdition = edition.equals(selected);
            Object[] subscriptionArgs = w.a(subscriptionKey, edition);
            Method subscriptionMethod = w.d(4291511962377326100L, key);
            boolean subscribed;
            try {
                // Unboxes the Boolean result, so a null return would throw NullPointerException at
                // this point.
                subscribed = (Boolean) subscriptionMethod.invoke(resolver, subscriptionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            hasSubscription = subscribed;
            this.executor = executor;
            // Built only after both resolver queries. It takes the two short parts of serviceKey,
            // the session, the resolver, the edition and the low int part.
            RemoteActionService created = new RemoteActionService((short) serviceHigh, session, (short) serviceMiddle,
                    resolver, edition, serviceLow);
            // The new service is written into this object through a reflective field handle's set
            // call.
            w.c(4197650059557368471L, key).set(this, created);
            this.appInfo = appInfo;
            // The tip list comes from a method invoked on this instance with tipsKey, the edition
            // and the resolver. These arguments have the same shape as collectTips's parameters.
            Object[] tipsArgs = w.a(tipsKey, edition, resolver);
            Method tipsMethod = w.d(4201477733582088460L, key);
            List collected;
            try {
                collected = (List) tipsMethod.invoke(this, tipsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Assigned before the loop below, which iterates a list read back from an instance
            // field through a handle.
            tips = collected;
            ((List) w.c(4197901842346547369L, key).get(this))
                    .forEach((Consumer<SharingOption>) option -> {
                try {
                    // For each option, a no-argument call on the option yields its id. That id is
                    // put into a map read from an instance field with the value false, so every
                    // collected option starts switched off.
                    long optionKey = 82402305049667L;
                    Object flagMap = w.c(528640128404371566L, optionKey).get(this);
                    Object[] idArgs = w.d();
                    Method idMethod = w.d(528823287714158774L, optionKey);
                    Object optionId;
                    try {
                        optionId = idMethod.invoke(option, idArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                    // A duplicate id among the options still leaves a single map entry, whose
                    // value is false.
                    Object[] putArgs = w.a(optionId, Boolean.valueOf(false));
                    Method putMethod = w.d(366373807815861794L, optionKey);
                    try {
                        putMethod.invoke(flagMap, putArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                } catch (Throwable thrown) {
                    // Lambdas cannot throw checked exceptions, so any failure here is rethrown
                    // unchecked. It aborts the forEach and with it the whole constructor.
                    throw sneakyThrow(thrown);
                }
            });
            // A static method, invoked with a null target, decides enabled from enabledKey, the
            // edition and the resolver.
            Object[] enabledArgs = w.a(enabledKey, edition, resolver);
            Method enabledMethod = w.d(4281383356325089299L, key);
            boolean enabledValue;
            try {
                enabledValue = (Boolean) enabledMethod.invoke(null, enabledArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            enabled = enabledValue;
            // Last step: a method on this instance is invoked with syncKey, a call of the same
            // shape as syncState(long). It runs only after every final field has been assigned.
            Object[] syncArgs = w.a(syncKey);
            Method syncMethod = w.d(4201546226812840822L, key);
            try {
                syncMethod.invoke(this, syncArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original Throwable unchanged, so a construction failure
            // surfaces with its real type even when that type is a checked exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Publishes three status values by invoking the same method handle on this instance three
     * times. Each call passes a ClientStatus constant, a value and flagKey. With guest status true
     * the raw flags are passed; with it false a mapping or a fallback applies.
     */
    private void syncState(long l) {
        try {
            long flagKey = l ^ 0x29aa93070594L;
            // Read once, so all three values below are computed against the same status.
            boolean z = ClientStatus.getGuestStatus();
            // The first status comes from a static field. Its value is computed by a static method
            // from a value read from this instance.
            Object firstStatus = w.c(77469472877925675L, l).get(null);
            Object[] valueArgs = w.a(w.c(80186617467642868L, l).get(this));
            Method valueMethod = w.d(49962252948899022L, l);
            Object firstValue;
            try {
                firstValue = valueMethod.invoke(null, valueArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // flagKey is l XOR a constant, and it is the last argument of all three calls.
            Object[] firstArgs = w.a(firstStatus, firstValue, flagKey);
            Method firstSet = w.d(16814637875739507L, l);
            try {
                firstSet.invoke(this, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ClientStatus secondStatus = (ClientStatus) w.c(47984587215388309L, l).get(null);
            // The instance boolean is turned into 0 or 1.
            int count = w.c(80264440547341973L, l).getBoolean(this) ? 1 : 0;
            Integer secondValue;
            // With z true, the 0 or 1 count is passed unchanged. Otherwise false becomes null and
            // true becomes 30, so a set flag with z false sends 30.
            if (z) {
                secondValue = count;
            } else {
                secondValue = count == 0 ? null : 30;
            }
            Object[] secondArgs = w.a(secondStatus, secondValue, flagKey);
            Method secondSet = w.d(16814637875739507L, l);
            try {
                secondSet.invoke(this, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ClientStatus thirdStatus = (ClientStatus) w.c(77543376255973559L, l).get(null);
            boolean state = w.c(80264440547341973L, l).getBoolean(this);
            // The third value is the same boolean, except that with z false and that boolean false
            // it falls back to a second boolean field. For example, z false, first field false and
            // second field true yields true. With z true, the second field is never read.
            if (!z && !state) {
                state = w.c(80348007484343637L, l).getBoolean(this);
            }
            Object[] thirdArgs = w.a(thirdStatus, Boolean.valueOf(state), flagKey);
            Method thirdSet = w.d(16814637875739507L, l);
            try {
                thirdSet.invoke(this, thirdArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends the current tip choices and returns a future that completes after the result handler
     * has run. The steps run in a fixed order: check a limit, gather the enabled names, log an
     * event, choose the request kind, then send and attach the handler while holding a lock.
     */
    @Override
    public CompletionStage<Void> refreshTips() {
        try {
            // Every lookup in this method is keyed by this fixed value. The sub-keys below are it
            // XORed with constants.
            long key = 62438381695591L;
            long callbackKey = key ^ 0x33e447cc8583L;
            long limitKey = key ^ 0x144d40f6bbbbL;
            long eventKey = key ^ 0x1d076d53b5f8L;
            long kindKey = key ^ 0x2c56ebd8c127L;
            long defaultKey = key ^ 0x4068d28a7536L;
            long feedbackKey = key ^ 0x73ce1500b033L;

            // The callback object comes from a method on this instance, called with a static value
            // and callbackKey.
            Object[] callbackArgs = w.a(w.c(-5757537338501314945L, key).get(null), callbackKey);
            Method resolveApi = w.d(-5753275868824497803L, key);
            Object resolved;
            try {
                resolved = resolveApi.invoke(this, callbackArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Cast at runtime to ProxyCallback, so an object of another type fails here with
            // ClassCastException.
            ProxyCallback callback = (ProxyCallback) resolved;
            Object[] limitArgs = w.a(limitKey);
            Method limitCheck = w.d(-5758188334706006889L, key);
            boolean isLimited;
            try {
                isLimited = (Boolean) limitCheck.invoke(callback, limitArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // When the limit check returns true, nothing is sent. The decoded message is logged as
            // an error and thrown as IllegalStateException, so the caller gets an exception
            // instead of a future.
            if (isLimited) {
                // Both the slot and the decoding keys depend on the truncated key, so this call
                // has to keep passing (int) key.
                String errorMessage =
                        getData(1852805520 + 31016, -1852805520 + -(char) -27019, (int) key);
                ((Logger) w.c(-5660943626474323772L, key).get(null)).error(errorMessage);
                throw new IllegalStateException(errorMessage);
            }

            // The pipeline below runs over the entries of a map read from an instance field. The
            // lambdas treat each element as a Map.Entry.
            Object flagMap = w.c(-5660345933462794678L, key).get(this);
            Object[] entrySetArgs = w.d();
            Method entrySetMethod = w.d(-5531675049092584969L, key);
            Object entries;
            try {
                entries = entrySetMethod.invoke(flagMap, entrySetArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] streamArgs = w.d();
            Method streamMethod = w.d(-5759489141043623998L, key);
            Object stream;
            try {
                stream = streamMethod.invoke(entries, streamArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The predicate keeps an entry only when a no-argument call on it returns Boolean
            // true. A null from that call would throw NullPointerException when the result is
            // unboxed.
            Object[] filterArgs = w.a((Predicate<Map.Entry>) entry -> {
                try {
                    long valueKey = 48046730536725L;
                    Object[] valueArgs = w.d();
                    Method valueMethod = w.d(7370431803233413926L, valueKey);
                    Object value;
                    try {
                        value = valueMethod.invoke(entry, valueArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                    return (Boolean) value;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });
            Method filterMethod = w.d(-5498583257435168115L, key);
            Object filtered;
            try {
                filtered = filterMethod.invoke(stream, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Each kept entry becomes the String returned by a no-argument call on it. A result of
            // another type fails the cast.
            Object[] mapArgs = w.a((Function<Map.Entry, String>) entry -> {
                try {
                    long nameKey = 80822811107816L;
                    Object[] nameArgs = w.d();
                    Method nameMethod = w.d(2356534704710849517L, nameKey);
                    Object name;
                    try {
                        name = nameMethod.invoke(entry, nameArgs);
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                    return (String) name;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });
            Method mapMethod = w.d(-5503134845397724515L, key);
            Object mapped;
            try {
                mapped = mapMethod.invoke(filtered, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] collectArgs = w.d();
            Method collectMethod = w.d(-5498397151732466427L, key);
            List filteredTipsWithValue;
            try {
                // The collected names may form an empty list when no entry passes. Only the second
                // send branch below uses them.
                filteredTipsWithValue = (List) collectMethod.invoke(mapped, collectArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            // An event built from a static type constant and a static no-argument call is logged
            // on this instance before anything is sent. It is therefore recorded even when the
            // send later fails.
            Object eventType = w.c(-5762075088503695645L, key).get(null);
            Object[] eventArgs = w.d();
            Method eventMethod = w.d(-5755678142281346903L, key);
            Object eventData;
            try {
                eventData = eventMethod.invoke(null, eventArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] logArgs = w.a(eventType, eventData, eventKey);
            Method logMethod = w.d(-5739969120820491489L, key);
            try {
                logMethod.invoke(this, logArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] kindArgs = w.a(kindKey);
            // The callback reports a kind, compared by identity (==) with a static CardKind
            // constant. Only that exact instance selects the request without names.
            Method kindMethod = w.d(-5758066720450958322L, key);
            Object kind;
            try {
                kind = kindMethod.invoke(callback, kindArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // When safeForLatin1 is true, the request goes out without the name list; when false,
            // it carries filteredTipsWithValue. The same flag later picks which EventFilter
            // constant is logged on success.
            boolean safeForLatin1 = kind == (CardKind) w.c(-5754508611343689395L, key).get(null);

            CompletableFuture handled;
            // Sending and attaching the handler happen while holding the monitor of a resolver
            // read from an instance field. Two refreshes on the same instance therefore never
            // interleave these two steps.
            synchronized ((ActionNameResolver) w.c(-5757879655532578894L, key).get(this)) {
                CompletableFuture pending;
                if (safeForLatin1) {
                    Object sender = w.c(-5660979759003928154L, key).get(this);
                    Object[] sendArgs = w.a(defaultKey);
                    Method sendMethod = w.d(-5700342276465456001L, key);
                    try {
                        pending = (CompletableFuture) sendMethod.invoke(sender, sendArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } else {
                    Object sender = w.c(-5660979759003928154L, key).get(this);
                    // The second request kind carries the gathered names together with
                    // feedbackKey.
                    Object[] sendArgs = w.a(feedbackKey, filteredTipsWithValue);
                    Method sendMethod = w.d(-5700388187262873415L, key);
                    try {
                        pending = (CompletableFuture) sendMethod.invoke(sender, sendArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The handler receives the result and a Throwable, named eventId here, and returns
                // null on every path it completes. The returned future then completes with null,
                // while an exception thrown inside the handler makes that future fail.
                Object[] handleArgs = w.a((BiFunction<ActionResult, Throwable, Void>) (result, eventId) -> {
                    try {
                        long lambdaKey = 4746666261229L;
                        long filterKey = lambdaKey ^ 0x54cebb51b42aL;
                        long notifyKey = lambdaKey ^ 0x219fd7873d72L;
                        long dispatchKey = lambdaKey ^ 0x2973e3471150L;
                        long errorKey = lambdaKey ^ 0x4cfd517cb3aaL;

                        // Read once per completion. It decides whether the success sequence and
                        // the null-pair notification run at all.
                        boolean guestAvailable = ClientStatus.getGuestAvailability();

                        // There are three paths. If available with no Throwable, the success
                        // sequence runs and returns. If available with a Throwable, a notification
                        // built from null is sent, then the error one. If not available, the code
                        // goes straight to the error notification.
                        if (guestAvailable) {
                            if (eventId == null) {
                                // The logged filter depends on the request kind chosen before
                                // sending.
                                EventFilter safeFilter = safeForLatin1
                                        ? (EventFilter) w.c(4064557793648594758L, lambdaKey).get(null)
                                        : (EventFilter) w.c(4076178069207543223L, lambdaKey).get(null);
                                Object[] logEventArgs = w.a(safeFilter, filterKey);
                                Method logEvent = w.d(4077877937029124757L, lambdaKey);
                                try {
                                    logEvent.invoke(this, logEventArgs);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                                Object statistics = w.c(4072032126101921385L, lambdaKey).get(null);
                                Object[] pairArgs = w.a(result);
                                Method pairMethod = w.d(4079198203072964454L, lambdaKey);
                                Object pair;
                                try {
                                    pair = pairMethod.invoke(null, pairArgs);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                                // The notify call receives a static statistics value, a pair built
                                // by a static method from the result, and notifyKey.
                                Object[] notifyArgs = w.a(statistics, pair, notifyKey);
                                Method notifyMethod = w.d(4097630143178867605L, lambdaKey);
                                try {
                                    notifyMethod.invoke(this, notifyArgs);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                                // A dispatch call on this instance passes a static value, null and
                                // dispatchKey.
                                Object[] dispatchArgs = w.a(w.c(4078637215714584474L, lambdaKey).get(null), null,
                                        dispatchKey);
                                Method dispatchMethod = w.d(4077461185810497881L, lambdaKey);
                                try {
                                    dispatchMethod.invoke(this, dispatchArgs);
                                } catch (InvocationTargetException ex) {
                                    throw ex.getTargetException();
                                }
                                // guestAvailable is already true on this path, so the success
                                // branch always returns here and never reaches the error
                                // notification.
                                if (guestAvailable) {
                                    return null;
                                }
                            }
                            // Reached only with a non-null Throwable: a pair built from null is
                            // notified before the error notification below.
                            Object statistics = w.c(4072032126101921385L, lambdaKey).get(null);
                            Object[] pairArgs = w.a(null);
                            Method pairMethod = w.d(4079198203072964454L, lambdaKey);
                            Object pair;
                            try {
                                pair = pairMethod.invoke(null, pairArgs);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                            Object[] notifyArgs = w.a(statistics, pair, notifyKey);
                            Method notifyMethod = w.d(4097630143178867605L, lambdaKey);
                            try {
                                notifyMethod.invoke(this, notifyArgs);
                            } catch (InvocationTargetException ex) {
                                throw ex.getTargetException();
                            }
                        }

                        // Error path: a static method builds a pair from errorKey and the
                        // Throwable, which is notified with the static dispatch target. When
                        // availability is false, this runs even after a successful send, with a
                        // null Throwable.
                        Object dispatchTarget = w.c(4078637215714584474L, lambdaKey).get(null);
                        Object[] errorArgs = w.a(errorKey, eventId);
                        Method errorMethod = w.d(4077983360486983254L, lambdaKey);
                        Object errorPair;
                        try {
                            errorPair = errorMethod.invoke(null, errorArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        Object[] errorNotifyArgs = w.a(dispatchTarget, errorPair, notifyKey);
                        Method errorNotify = w.d(4097630143178867605L, lambdaKey);
                        try {
                            errorNotify.invoke(this, errorNotifyArgs);
                        } catch (InvocationTargetException ex) {
                            throw ex.getTargetException();
                        }
                        return null;
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                }, w.c(-5660857989609593969L, key).get(this));
                // The handler and a value read from this instance are passed to a method of the
                // pending future. The future it returns is what refreshTips hands back.
                Method handleMethod = w.d(-5755790156206853207L, key);
                try {
                    handled = (CompletableFuture) handleMethod.invoke(pending, handleArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // Returned after the lock is released, so the handler may still be pending.
            return handled;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores enabled under key in a map read from an instance field. The three numeric parameters
     * only form the lookup key for the handles, never the stored value.
     */
    @Override
    public void setFlag(String key, short delta, short delta2, boolean enabled, int base) {
        try {
            // Packs the parts into one long: delta in bits 63–48, delta2 in bits 47–32 and base in
            // bits 31–0. delta 1, delta2 2 and base 3 give 0x0001000200000003. The shifts discard
            // sign-extension bits, so a negative short still fills only its 16 bits.
            long id = ((long) delta << 48) | ((long) delta2 << 48 >>> 16) | ((long) base << 32 >>> 32);
            Object target = w.c(-6078970395484121957L, id).get(this);
            // A later put for the same key overwrites the earlier flag.
            Object[] putArgs = w.a(key, Boolean.valueOf(enabled));
            Method putMethod = w.d(-6205770284824425769L, id);
            try {
                putMethod.invoke(target, putArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only when the map read from an instance field holds exactly Boolean.TRUE for
     * flag. A missing flag, a null value or false all give false.
     */
    @Override
    public boolean hasFlag(long factoryTag, String flag) {
        try {
            Boolean expected = Boolean.TRUE;
            Object target = w.c(-4277781445891982438L, factoryTag).get(this);
            Object[] getArgs = w.a(flag);
            Method getMethod = w.d(-4119565870067172503L, factoryTag);
            Object value;
            try {
                value = getMethod.invoke(target, getArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // equals is called on the TRUE constant, so a null lookup result cannot throw.
            return expected.equals(value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isEnabled(long factoryTag) {
        try {
            // Reads a boolean field of this instance through a handle keyed by factoryTag. No map
            // or remote state is consulted.
            return w.c(2275000047641305260L, factoryTag).getBoolean(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the tip list from two options. The primary option's message is formatted with the
     * edition's title from the resolver; the secondary has a message without parameters. The
     * returned list depends on guest status, the sign of taskState, two boolean fields and
     * application info. Null results are reported with codes 10–12.
     */
    @NotNull
    private List<SharingOption> collectTips(@NotNull long taskState,
                                            @NotNull Edition edition,
                                            @NotNull ActionNameResolver resolver) {
        try {
            // bundleKey is passed with each message lookup below.
            long bundleKey = taskState ^ 0x1c0d4172b6bfL;
            boolean z = ClientStatus.getGuestStatus();
            // A null edition makes a static report call with code 8. That code, like 9–13 below,
            // is one of the cases throwInvalidArgument handles.
            if (edition == null) {
                Object[] reportArgs = w.a(8);
                Method reportMethod = w.d(3069123941161463970L, taskState);
                try {
                    reportMethod.invoke(null, reportArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // The resolver check runs only for a positive taskState. With zero or a negative
            // value, a null resolver goes unreported here.
            if (taskState > 0L && resolver == null) {
                Object[] reportArgs = w.a(9);
                Method reportMethod = w.d(3069123941161463970L, taskState);
                try {
                    reportMethod.invoke(null, reportArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // Both strings are decoded with the truncated taskState as key. The first one becomes
            // the primary option's first constructor argument.
            String org = getData(-1345040340 - -16691, -1345040340 - -(char) -21881, (int) taskState);
            String messageKey = getData(-1345040340 - -16688, 1345040340 - 18605, (int) taskState);
            // The single message parameter is the title the resolver returns for the edition.
            Object[] messageParams = new Object[1];
            Object[] titleArgs = w.a(edition);
            Method titleMethod = w.d(3148937302793861374L, taskState);
            String title;
            try {
                title = (String) titleMethod.invoke(resolver, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            messageParams[0] = title;
            Object[] messageArgs = w.a(messageKey, bundleKey, messageParams);
            Method messageMethod = w.d(2946868078394455692L, taskState);
            String message;
            try {
                message = (String) messageMethod.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SharingOption primaryOption = new SharingOption(org, message);
            // The secondary option uses another decoded string and a message looked up with an
            // empty parameter array.
            String secondName = getData(-1345040340 - -16689, 1345040340 - 20225, (int) taskState);
            Object[] secondArgs = w.a(getData(-1345040340 - -16686, 1345040340 - 24464, (int) taskState), bundleKey,
                    new Object[0]);
            Method secondMethod = w.d(2946868078394455692L, taskState);
            String secondMessage;
            try {
                secondMessage = (String) secondMethod.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SharingOption secondaryOption = new SharingOption(secondName, secondMessage);

            // showTips starts from one boolean field. checkAgain records that this field must be
            // read again before it is trusted.
            boolean showTips = w.c(3068984267625946399L, taskState).getBoolean(this);
            boolean checkAgain = false;
            // The fields are checked early only when guest status is false. If the first field is
            // true, checkAgain is set. Otherwise a second field is read, and for a positive
            // taskState a false value there returns the list from a static no-argument call right
            // away.
            if (!z) {
                if (showTips) {
                    checkAgain = true;
                } else {
                    showTips = w.c(3069032642083286751L, taskState).getBoolean(this);
                    if (taskState > 0L) {
                        if (showTips) {
                            checkAgain = true;
                        } else {
                            // This early return skips both options. A null list is reported with
                            // code 10.
                            Object[] emptyArgs = w.d();
                            Method emptyMethod = w.d(2892014717779405612L, taskState);
                            List list;
                            try {
                                list = (List) emptyMethod.invoke(null, emptyArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            if (list != null) {
                                return list;
                            }
                            Object[] reportArgs = w.a(10);
                            Method reportMethod = w.d(3069123941161463970L, taskState);
                            try {
                                reportMethod.invoke(null, reportArgs);
                                return list;
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    }
                }
            }

            // Whenever the block below runs to its end, source is replaced by an instance field's
            // value before the form id is read.
            Object source = this;
            // The block is skipped only when checkAgain is set and taskState is negative. For
            // example, with z false, the first field true and taskState 5, checkAgain becomes
            // true. The field is read again as true, no pair list is returned, and source becomes
            // the application info field.
            if (!(checkAgain && taskState < 0L)) {
                if (checkAgain) {
                    showTips = w.c(3068984267625946399L, taskState).getBoolean(this);
                }
                // With showTips false, both options are returned in the list a static method
                // builds from the pair, with no subscription checks. A null list is reported with
                // code 11.
                if (!showTips) {
                    Object[] pairArgs = w.a(primaryOption, secondaryOption);
                    Method pairMethod = w.d(3068303203557475950L, taskState);
                    List list;
                    try {
                        list = (List) pairMethod.invoke(null, pairArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (list != null) {
                        return list;
                    }
                    Object[] reportArgs = w.a(11);
                    Method reportMethod = w.d(3069123941161463970L, taskState);
                    try {
                        reportMethod.invoke(null, reportArgs);
                        return list;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                source = w.c(3069180954933384601L, taskState).get(this);
            }

            // The subscription form id is read from source cast to ApplicationInfoEx.
            Object subscriptionFormId = ((ApplicationInfoEx) source).getSubscriptionFormId();
            // With taskState zero or negative, or no form id, no options are added. For a positive
            // taskState the value returned is the static no-argument list, and a null result is
            // reported with code 12.
            if (taskState <= 0L || subscriptionFormId == null) {
                if (taskState > 0L) {
                    Object[] emptyArgs = w.d();
                    Method emptyMethod = w.d(2892014717779405612L, taskState);
                    try {
                        subscriptionFormId = emptyMethod.invoke(null, emptyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                List list = (List) subscriptionFormId;
                if (list != null) {
                    return list;
                }
                Object[] reportArgs = w.a(12);
                Method reportMethod = w.d(3069123941161463970L, taskState);
                try {
                    reportMethod.invoke(null, reportArgs);
                    return list;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }

            // Reaching this point needs a positive taskState and a form id, so only guest status
            // decides whether options are added. With it true, the list stays empty.
            List<SharingOption> shareOptions = new ArrayList<>();
            // Availability is read through the same field handle that set source.
            boolean subscriptionTipsAvailable = ((ApplicationInfoEx) w.c(3069180954933384601L, taskState)
                    .get(this)).areSubscriptionTipsAvailable();
            // The primary option is added only when subscription tips are available. The secondary
            // option is always added on this path, so the list ends up with one or two options,
            // primary first.
            if (taskState >= 0L && !z) {
                if (subscriptionTipsAvailable) {
                    Object[] addArgs = w.a(primaryOption);
                    Method addMethod = w.d(2895442939473077775L, taskState);
                    try {
                        addMethod.invoke(shareOptions, addArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // The boolean result of the add is unboxed and discarded.
                Object[] addArgs = w.a(secondaryOption);
                Method addMethod = w.d(2895442939473077775L, taskState);
                try {
                    ((Boolean) addMethod.invoke(shareOptions, addArgs)).booleanValue();
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (taskState > 0L && shareOptions == null) {
                Object[] reportArgs = w.a(13);
                Method reportMethod = w.d(3069123941161463970L, taskState);
                try {
                    reportMethod.invoke(null, reportArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // Returned to the caller as the same ArrayList instance.
            return shareOptions;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a formatted message for a failure code and throws. Codes 10–13 give
     * IllegalStateException; every other code gives IllegalArgumentException. With guest status
     * false, codes 10–13 use a two-argument format and the rest a three-argument one.
     */
    private static void throwInvalidArgument(int i) {
        long l = 40049088921899L;
        boolean z = ClientStatus.getGuestStatus();
        String errorMessage;
        // The format string depends only on whether i lies in 10–13.
        switch (i) {
            case 10:
            case 11:
            case 12:
            case 13:
                errorMessage = getData(1481091000 + 4666, 1481091000 + 11945, (int) l);
                break;

            default:
                errorMessage = getData(1481091000 + 4665, -1481091000 - 4667, (int) l);
        }
        // The argument array matches the format: with guest status false, 2 slots for codes 10–13
        // and 3 otherwise. With guest status true the size is i itself.
        int size;
        if (z) {
            size = i;
        } else {
            switch (i) {
                case 10:
                case 11:
                case 12:
                case 13:
                    size = 2;
                    break;

                default:
                    size = 3;
            }
        }
        Object[] values = new Object[size];
        // First argument per code: codes 1 and 3 to 8 each get their own entry, 2 and 9 share one,
        // 10–13 share one, and any other code, such as 0, takes the default.
        if (!z) {
            switch (i) {
                case 1:
                    values[0] = getData(1481091000 + 4676, -1481091000 - -4847, (int) l);
                    break;

                case 2:
                case 9:
                    values[0] = getData(1481091000 + 4677, -1481091000 - -1350, (int) l);
                    break;

                case 3:
                    values[0] = getData(1481091000 + 4678, 1481091000 + 6252, (int) l);
                    break;

                case 4:
                    values[0] = getData(1481091000 + 4679, 1481091000 + 18123, (int) l);
                    break;

                case 5:
                    values[0] = getData(1481091000 + 4672, -1481091000 - 16962, (int) l);
                    break;

                case 6:
                    values[0] = getData(1481091000 + 4673, -1481091000 - -4625, (int) l);
                    break;

                case 7:
                    values[0] = getData(1481091000 + 4674, 1481091000 - 3284, (int) l);
                    break;

                case 8:
                    values[0] = getData(1481091000 + 4675, 1481091000 + 688, (int) l);
                    break;

                case 10:
                case 11:
                case 12:
                case 13:
                    values[0] = getData(1481091000 + 4652, -1481091000 - 19243, (int) l);
                    break;

                default:
                    values[0] = getData(1481091000 + 4667, -1481091000 - 19463, (int) l);
            }
        }
        // Second argument, using fall-through: codes 10–13 get one entry. Other codes get a
        // different entry and stop there when guest status is false; otherwise they fall through
        // and overwrite it with the 10–13 entry.
        switch (i) {
            default:
                values[1] = getData(1481091000 + 4653, -1481091000 - 9645, (int) l);
                if (!z) {
                    break;
                }

            case 10:
            case 11:
            case 12:
            case 13:
                values[1] = getData(1481091000 + 4654, -1481091000 - -3064, (int) l);
        }
        // Third argument, also using fall-through: codes 10–13 get none. With guest status false,
        // 7 gets its own entry, 8 and 9 share another, and every other code gets the default. For
        // code 4, for example, the default is written and the break ends the switch.
        switch (i) {
            case 10:
            case 11:
            case 12:
            case 13:
                break;

            default:
                values[2] = getData(1481091000 + 4655, -1481091000 - 16671, (int) l);
                if (!z) {
                    break;
                }

            case 7:
                values[2] = getData(1481091000 + 4648, -1481091000 - 22004, (int) l);
                if (!z) {
                    break;
                }

            case 8:
            case 9:
                values[2] = getData(1481091000 + 4649, 1481091000 + 10949, (int) l);
        }
        // String.format fills the chosen format with the argument array, and the formatter ignores
        // any extra arguments.
        String message = String.format(errorMessage, values);
        switch (i) {
            case 10:
            case 11:
            case 12:
            case 13:
                throw new IllegalStateException(message);
            default:
                throw new IllegalArgumentException(message);
        }
    }

    // Decodes an entry of the string table lazily and caches the result.
    private static String getData(int id, int mask, int key) {
        // Only the low 16 bits of id ^ key ^ 0xffffb8df select the slot, so a caller's id and key
        // together have to land in 0–21. The mask plays no part in choosing the slot.
        int slot = (id ^ key ^ 0xffffb8df) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] cs = encodedStrings[slot].toCharArray();
            int seed;
            // The decoding seed comes from a 256-way table indexed by the low byte of the first
            // encoded char. The default case covers 255.
            switch (cs[0] & 255) {
                case 0:
                    seed = 138;
                    break;

                case 1:
                    seed = 57;
                    break;

                case 2:
                    seed = 41;
                    break;

                case 3:
                    seed = 200;
                    break;

                case 4:
                    seed = 103;
                    break;

                case 5:
                    seed = 108;
                    break;

                case 6:
                    seed = 82;
                    break;

                case 7:
                    seed = 195;
                    break;

                case 8:
                    seed = 192;
                    break;

                case 9:
                    seed = 5;
                    break;

                case 10:
                    seed = 0;
                    break;

                case 11:
                    seed = 160;
                    break;

                case 12:
                    seed = 37;
                    break;

                case 13:
                    seed = 87;
                    break;

                case 14:
                    seed = 253;
                    break;

                case 15:
                    seed = 45;
                    break;

                case 16:
                    seed = 11;
                    break;

                case 17:
                    seed = 152;
                    break;

                case 18:
                    seed = 39;
                    break;

                case 19:
                    seed = 232;
                    break;

                case 20:
                    seed = 137;
                    break;

                case 21:
                    seed = 254;
                    break;

                case 22:
                    seed = 233;
                    break;

                case 23:
                    seed = 105;
                    break;

                case 24:
                    seed = 187;
                    break;

                case 25:
                    seed = 54;
                    break;

                case 26:
                    seed = 235;
                    break;

                case 27:
                    seed = 102;
                    break;

                case 28:
                    seed = 244;
                    break;

                case 29:
                    seed = 167;
                    break;

                case 30:
                    seed = 164;
                    break;

                case 31:
                    seed = 149;
                    break;

                case 32:
                    seed = 228;
                    break;

                case 33:
                    seed = 32;
                    break;

                case 34:
                    seed = 98;
                    break;

                case 35:
                    seed = 22;
                    break;

                case 36:
                    seed = 51;
                    break;

                case 37:
                    seed = 10;
                    break;

                case 38:
                    seed = 49;
                    break;

                case 39:
                    seed = 246;
                    break;

                case 40:
                    seed = 8;
                    break;

                case 41:
                    seed = 101;
                    break;

                case 42:
                    seed = 162;
                    break;

                case 43:
                    seed = 183;
                    break;

                case 44:
                    seed = 104;
                    break;

                case 45:
                    seed = 221;
                    break;

                case 46:
                    seed = 230;
                    break;

                case 47:
                    seed = 56;
                    break;

                case 48:
                    seed = 240;
                    break;

                case 49:
                    seed = 48;
                    break;

                case 50:
                    seed = 42;
                    break;

                case 51:
                    seed = 84;
                    break;

                case 52:
                    seed = 4;
                    break;

                case 53:
                    seed = 36;
                    break;

                case 54:
                    seed = 67;
                    break;

                case 55:
                    seed = 236;
                    break;

                case 56:
                    seed = 184;
                    break;

                case 57:
                    seed = 248;
                    break;

                case 58:
                    seed = 140;
                    break;

                case 59:
                    seed = 1;
                    break;

                case 60:
                    seed = 122;
                    break;

                case 61:
                    seed = 119;
                    break;

                case 62:
                    seed = 196;
                    break;

                case 63:
                    seed = 74;
                    break;

                case 64:
                    seed = 115;
                    break;

                case 65:
                    seed = 21;
                    break;

                case 66:
                    seed = 46;
                    break;

                case 67:
                    seed = 61;
                    break;

                case 68:
                    seed = 231;
                    break;

                case 69:
                    seed = 139;
                    break;

                case 70:
                    seed = 127;
                    break;

                case 71:
                    seed = 68;
                    break;

                case 72:
                    seed = 60;
                    break;

                case 73:
                    seed = 50;
                    break;

                case 74:
                    seed = 158;
                    break;

                case 75:
                    seed = 166;
                    break;

                case 76:
                    seed = 117;
                    break;

                case 77:
                    seed = 29;
                    break;

                case 78:
                    seed = 206;
                    break;

                case 79:
                    seed = 91;
                    break;

                case 80:
                    seed = 106;
                    break;

                case 81:
                    seed = 26;
                    break;

                case 82:
                    seed = 153;
                    break;

                case 83:
                    seed = 13;
                    break;

                case 84:
                    seed = 202;
                    break;

                case 85:
                    seed = 251;
                    break;

                case 86:
                    seed = 239;
                    break;

                case 87:
                    seed = 71;
                    break;

                case 88:
                    seed = 247;
                    break;

                case 89:
                    seed = 174;
                    break;

                case 90:
                    seed = 168;
                    break;

                case 91:
                    seed = 75;
                    break;

                case 92:
                    seed = 40;
                    break;

                case 93:
                    seed = 107;
                    break;

                case 94:
                    seed = 191;
                    break;

                case 95:
                    seed = 190;
                    break;

                case 96:
                    seed = 222;
                    break;

                case 97:
                    seed = 136;
                    break;

                case 98:
                    seed = 3;
                    break;

                case 99:
                    seed = 125;
                    break;

                case 100:
                    seed = 38;
                    break;

                case 101:
                    seed = 212;
                    break;

                case 102:
                    seed = 66;
                    break;

                case 103:
                    seed = 59;
                    break;

                case 104:
                    seed = 172;
                    break;

                case 105:
                    seed = 210;
                    break;

                case 106:
                    seed = 173;
                    break;

                case 107:
                    seed = 80;
                    break;

                case 108:
                    seed = 96;
                    break;

                case 109:
                    seed = 175;
                    break;

                case 110:
                    seed = 193;
                    break;

                case 111:
                    seed = 130;
                    break;

                case 112:
                    seed = 159;
                    break;

                case 113:
                    seed = 70;
                    break;

                case 114:
                    seed = 89;
                    break;

                case 115:
                    seed = 99;
                    break;

                case 116:
                    seed = 24;
                    break;

                case 117:
                    seed = 62;
                    break;

                case 118:
                    seed = 65;
                    break;

                case 119:
                    seed = 213;
                    break;

                case 120:
                    seed = 6;
                    break;

                case 121:
                    seed = 135;
                    break;

                case 122:
                    seed = 85;
                    break;

                case 123:
                    seed = 177;
                    break;

                case 124:
                    seed = 16;
                    break;

                case 125:
                    seed = 214;
                    break;

                case 126:
                    seed = 189;
                    break;

                case 127:
                    seed = 148;
                    break;

                case 128:
                    seed = 217;
                    break;

                case 129:
                    seed = 109;
                    break;

                case 130:
                    seed = 243;
                    break;

                case 131:
                    seed = 249;
                    break;

                case 132:
                    seed = 88;
                    break;

                case 133:
                    seed = 17;
                    break;

                case 134:
                    seed = 44;
                    break;

                case 135:
                    seed = 142;
                    break;

                case 136:
                    seed = 81;
                    break;

                case 137:
                    seed = 131;
                    break;

                case 138:
                    seed = 207;
                    break;

                case 139:
                    seed = 204;
                    break;

                case 140:
                    seed = 215;
                    break;

                case 141:
                    seed = 118;
                    break;

                case 142:
                    seed = 77;
                    break;

                case 143:
                    seed = 179;
                    break;

                case 144:
                    seed = 144;
                    break;

                case 145:
                    seed = 47;
                    break;

                case 146:
                    seed = 86;
                    break;

                case 147:
                    seed = 14;
                    break;

                case 148:
                    seed = 216;
                    break;

                case 149:
                    seed = 141;
                    break;

                case 150:
                    seed = 33;
                    break;

                case 151:
                    seed = 146;
                    break;

                case 152:
                    seed = 23;
                    break;

                case 153:
                    seed = 201;
                    break;

                case 154:
                    seed = 100;
                    break;

                case 155:
                    seed = 113;
                    break;

                case 156:
                    seed = 126;
                    break;

                case 157:
                    seed = 219;
                    break;

                case 158:
                    seed = 97;
                    break;

                case 159:
                    seed = 76;
                    break;

                case 160:
                    seed = 176;
                    break;

                case 161:
                    seed = 73;
                    break;

                case 162:
                    seed = 157;
                    break;

                case 163:
                    seed = 154;
                    break;

                case 164:
                    seed = 28;
                    break;

                case 165:
                    seed = 234;
                    break;

                case 166:
                    seed = 18;
                    break;

                case 167:
                    seed = 133;
                    break;

                case 168:
                    seed = 20;
                    break;

                case 169:
                    seed = 129;
                    break;

                case 170:
                    seed = 27;
                    break;

                case 171:
                    seed = 145;
                    break;

                case 172:
                    seed = 178;
                    break;

                case 173:
                    seed = 110;
                    break;

                case 174:
                    seed = 181;
                    break;

                case 175:
                    seed = 94;
                    break;

                case 176:
                    seed = 83;
                    break;

                case 177:
                    seed = 205;
                    break;

                case 178:
                    seed = 170;
                    break;

                case 179:
                    seed = 211;
                    break;

                case 180:
                    seed = 197;
                    break;

                case 181:
                    seed = 238;
                    break;

                case 182:
                    seed = 132;
                    break;

                case 183:
                    seed = 63;
                    break;

                case 184:
                    seed = 218;
                    break;

                case 185:
                    seed = 78;
                    break;

                case 186:
                    seed = 72;
                    break;

                case 187:
                    seed = 34;
                    break;

                case 188:
                    seed = 203;
                    break;

                case 189:
                    seed = 35;
                    break;

                case 190:
                    seed = 229;
                    break;

                case 191:
                    seed = 245;
                    break;

                case 192:
                    seed = 120;
                    break;

                case 193:
                    seed = 209;
                    break;

                case 194:
                    seed = 237;
                    break;

                case 195:
                    seed = 169;
                    break;

                case 196:
                    seed = 186;
                    break;

                case 197:
                    seed = 111;
                    break;

                case 198:
                    seed = 188;
                    break;

                case 199:
                    seed = 7;
                    break;

                case 200:
                    seed = 171;
                    break;

                case 201:
                    seed = 155;
                    break;

                case 202:
                    seed = 9;
                    break;

                case 203:
                    seed = 52;
                    break;

                case 204:
                    seed = 43;
                    break;

                case 205:
                    seed = 163;
                    break;

                case 206:
                    seed = 93;
                    break;

                case 207:
                    seed = 92;
                    break;

                case 208:
                    seed = 224;
                    break;

                case 209:
                    seed = 143;
                    break;

                case 210:
                    seed = 156;
                    break;

                case 211:
                    seed = 25;
                    break;

                case 212:
                    seed = 69;
                    break;

                case 213:
                    seed = 242;
                    break;

                case 214:
                    seed = 123;
                    break;

                case 215:
                    seed = 53;
                    break;

                case 216:
                    seed = 180;
                    break;

                case 217:
                    seed = 112;
                    break;

                case 218:
                    seed = 114;
                    break;

                case 219:
                    seed = 147;
                    break;

                case 220:
                    seed = 30;
                    break;

                case 221:
                    seed = 255;
                    break;

                case 222:
                    seed = 208;
                    break;

                case 223:
                    seed = 55;
                    break;

                case 224:
                    seed = 31;
                    break;

                case 225:
                    seed = 182;
                    break;

                case 226:
                    seed = 2;
                    break;

                case 227:
                    seed = 134;
                    break;

                case 228:
                    seed = 198;
                    break;

                case 229:
                    seed = 185;
                    break;

                case 230:
                    seed = 225;
                    break;

                case 231:
                    seed = 128;
                    break;

                case 232:
                    seed = 194;
                    break;

                case 233:
                    seed = 226;
                    break;

                case 234:
                    seed = 241;
                    break;

                case 235:
                    seed = 121;
                    break;

                case 236:
                    seed = 161;
                    break;

                case 237:
                    seed = 95;
                    break;

                case 238:
                    seed = 252;
                    break;

                case 239:
                    seed = 223;
                    break;

                case 240:
                    seed = 165;
                    break;

                case 241:
                    seed = 12;
                    break;

                case 242:
                    seed = 64;
                    break;

                case 243:
                    seed = 150;
                    break;

                case 244:
                    seed = 58;
                    break;

                case 245:
                    seed = 227;
                    break;

                case 246:
                    seed = 19;
                    break;

                case 247:
                    seed = 15;
                    break;

                case 248:
                    seed = 90;
                    break;

                case 249:
                    seed = 79;
                    break;

                case 250:
                    seed = 220;
                    break;

                case 251:
                    seed = 199;
                    break;

                case 252:
                    seed = 151;
                    break;

                case 253:
                    seed = 116;
                    break;

                case 254:
                    seed = 250;
                    break;

                default:
                    seed = 124;
            }
            // mask ^ key supplies two 8-bit starting keys: the low byte for even positions and the
            // second byte for odd ones, each minus the seed modulo 256.
            int mixed = mask ^ key;
            int evenKey = (mixed & 255) - seed;
            // Wraps a negative difference into 0–255. A low byte of 10 with seed 20 gives -10,
            // which is stored as 246.
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 65535) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            int index = 0;
            while (index < cs.length) {
                char ch = cs[index];
                // Even and odd positions use separate keys, so the two interleaved streams are
                // decoded independently.
                switch (index % 2) {
                    case 0:
                        cs[index] = (char) (ch ^ evenKey);
                        // After each char, the key is rotated left by 5 within 8 bits and XORed
                        // with the decoded char. For key 1 and decoded char 65, the rotation gives
                        // 32, and 32 ^ 65 = 97 becomes the key for the next even position.
                        evenKey = ((evenKey << 5 | evenKey >>> 3) ^ cs[index]) & 255;
                        break;

                    case 1:
                        cs[index] = (char) (ch ^ oddKey);
                        oddKey = ((oddKey << 5 | oddKey >>> 3) ^ cs[index]) & 255;
                        break;
                }
                index++;
            }
            // The cached string is interned, so repeated calls for a slot return the same
            // instance. Two threads decoding the same slot at once produce equal strings.
            decodedStrings[slot] = new String(cs).intern();
        }
        return decodedStrings[slot];
    }

    /**
     * T is inferred as an unchecked type at each call site, so any Throwable can be rethrown
     * without a throws clause. The RuntimeException return type lets callers write throw
     * sneakyThrow(...) to end a branch, although the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
