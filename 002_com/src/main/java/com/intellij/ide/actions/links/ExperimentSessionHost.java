/*
 * Hosts a step-based survey session. The constructor links a host model, this object and every
 * participant step by handing them consumers that pass StepState, Boolean, StepChange,
 * SurveyResult and DialogPanel values between them, records a baseline result, and may flip
 * ClientStatus. Almost every call is resolved at run time through ReflectiveAccess from a numeric
 * id paired with a long flag, and each method derives its keys by XORing that flag with constants,
 * so ids, flags and keys must stay in step. The SessionEvents callbacks find a step of one type in
 * a list field and hand it to an instance method shaped like enqueueTask, which saves the previous
 * property value on a Deque field; attachHandler takes an element back from a Deque field.
 * createActions turns a step list into action items bound to those callbacks, and
 * scheduleTrialSurvey runs a tracker future and stores its outcome, with strings coming from a
 * 31-slot table decoded lazily by decodeString.
 */
package com.intellij.ide.actions.links;

import com.intellij.ide.registration.ActionContext;
import com.intellij.ide.actions.ActionContext2;
import com.intellij.ide.registration.TextProvider;
import com.intellij.ide.confirm.ActionNameResolver;
import com.intellij.ide.registration.dialog.DialogMode;
import com.intellij.ide.registration.dialog.DialogPanel;
import com.intellij.ide.confirm.RemoteActionService;
import com.intellij.ide.registration.result.SurveyResult;
import com.intellij.ide.codewithme.proxy.ClientSession;
import com.intellij.ide.registration.session.SessionState;
import com.intellij.jba.model.ActionResult;
import com.intellij.platform.experiment.ab.impl.ABExperimentOption;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.codeWithMe.model.ReflectiveAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The SessionEvents overrides are bound by createActions as method references (Runnable and
 * Supplier), so their parameter lists and return types must stay compatible with those functional
 * interfaces.
 */
class ExperimentSessionHost extends AbstractSurvey implements SessionEvents {
    /**
     * Set to a new empty ArrayList in the constructor and not filled there; inside the constructor
     * and its lambdas the name participants refers to the constructor parameter, which shadows
     * this field.
     */
    private final List<ActionEvent2> participants;
    @NotNull
    private final SessionContext context;
    @NotNull
    private final Executor executor;
    /**
     * Created at field initialization, so a Deque exists before the constructor body makes any
     * reflective call that may read a Deque field of this object.
     */
    @NotNull
    private final Deque<ActionEvent2> pending = new ArrayDeque<>();
    /**
     * Built once in the constructor from panelKey split into three pieces, together with the
     * session, the name resolver and the second action context.
     */
    @NotNull
    private final RemoteActionService statusPanel;
    /**
     * Filled with 31 entries by the static initializer; entries stay encoded and only decodeString
     * turns one into readable text.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings: a null slot means not yet decoded, and decodeString
     * fills it on first use.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table from two length-prefixed sources.
    static {
        // The table size must equal decodedStrings' size and the total number of chunks produced
        // by both sources; count is the index of the next free slot.
        String[] strings = new String[31];
        int count = 0;
        String source = "";
        int length = ""
                .length();
        char chunkLength = '\u001b';
        // index starts at -1 because each pass increments it before reading, which also steps over
        // the length character that precedes every chunk after the first.
        int index = -1;
        int salt = 36;
        boolean secondPart = false;
        // Each pass copies chunkLength characters, XORs them in place and stores the result; the
        // character right after a chunk holds the next chunk's length.
        while (true) {
            index++;
            char[] chars = source.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                // The mask repeats every 7 positions and is XORed with salt: for position 9 with
                // salt 36, 9 % 7 = 2 selects 21, and 36 ^ 21 = 49 is XORed into that character.
                int mask = switch (position % 7) {
                    case 0 -> 120;
                    case 1 -> 43;
                    case 2 -> 21;
                    case 3 -> 74;
                    case 4 -> 73;
                    case 5 -> 41;
                    default -> 25;
                };
                chars[position] = (char) (chars[position] ^ (salt ^ mask));
                position++;
            } while (position < chars.length);
            // Interning makes equal entries share one String instance.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk; if characters remain, the one at the new index becomes the
            // next chunk's length and the next pass starts just after it.
            if ((index += chunkLength) < length) {
                chunkLength = source.charAt(index);
                continue;
            }
            // Reached when the current source is used up: after the second source the loop ends,
            // otherwise the state is reset for it.
            if (secondPart) {
                break;
            }
            source = "";
            length = ""
                    .length();
            chunkLength = '\r';
            index = -1;
            // Salt 79 makes the same position masks yield different values than for the first
            // source: at position 0, 79 ^ 120 = 55 whereas 36 ^ 120 = 92.
            salt = 79;
            secondPart = true;
        }
        encodedStrings = strings;
        // Starts with every slot null; decodeString fills slots on demand.
        decodedStrings = new String[31];
    }

    /**
     * Every member lookup uses the flag supplied by the caller, so a different flag resolves
     * different members; the keys below all derive from it and are passed on to the methods
     * invoked.
     */
    ExperimentSessionHost(@NotNull ActionContext actionContext, @NotNull ActionContext2 actionContext2,
            @NotNull ActionNameResolver actionNameResolver, @NotNull ClientSession session,
            @NotNull SessionContext context, @NotNull long flag, @NotNull ContactModel host,
            @NotNull List participants, @NotNull Executor executor) throws IllegalAccessException {
        // Each key is the flag XOR a fixed constant; invoked methods receive these as their own
        // flag argument, which is how the flag travels into the helpers.
        long superKey = flag ^ 0x6868c40dbb27L;
        long checkKey = flag ^ 0x54962c11f3b5L;
        long panelKey = flag ^ 0x7cf6ad3f8fe6L;
        // panelKey splits into bits 48 to 63, bits 32 to 47 and bits 0 to 31; for
        // 0x0001_0002_0000_0003 that is 1, 2 and 3, and the reassembly used in openCheckStep turns
        // the three pieces back into the same long.
        int panelKeyHigh = (int) (panelKey >>> 48);
        int panelKeyMiddle = (int) (panelKey << 16 >>> 48);
        int panelKeyLow = (int) (panelKey << 32 >>> 32);
        long listenerKey = flag ^ 0x58caa780fb6fL;
        long stepListenerKey = flag ^ 0x58caa780fb6fL;
        long registerKey = flag ^ 0x35806c0521c4L;
        long enableKey = flag ^ 0x2042098dabe0L;
        long stateKey = flag ^ 0xea123129b9bL;
        long resultKey = flag ^ 0x11138f06df3fL;
        // Read once before super and reused by the branches below; the constructor's last
        // statement writes its negation into the secondary status.
        boolean primary = ClientStatus.isPrimary();
        // The super constructor receives superKey and a DialogMode read from a static field, so
        // the mode is fixed before any consumer is handed out.
        super(actionContext, actionContext2, actionNameResolver, session, superKey,
                (DialogMode) ReflectiveAccess.field(-5908594523466474118L, flag).get(null));
        try {
            this.context = context;
            this.executor = executor;
            // Calls a static method with the participant list and checkKey, the same (List, long)
            // shape as requireMatchingTask; whatever it throws aborts construction before
            // statusPanel or any consumer exists.
            Object[] arguments = ReflectiveAccess.args(participants, checkKey);
            Method method = ReflectiveAccess.method(-5836933302824455526L, flag);
            // Reflection wraps the callee's exception in InvocationTargetException; unwrapping it
            // rethrows the original exception, so callers see the same type a direct call would
            // throw. Every reflective invoke in this class follows this pattern.
            try {
                method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The panel receives the high piece, the session, the middle piece, the resolver, the
            // second action context and the low 32 bits, in that order.
            statusPanel = new RemoteActionService((short) panelKeyHigh, session, (short) panelKeyMiddle,
                    actionNameResolver, actionContext2, panelKeyLow);
            this.participants = new ArrayList<>();
            // Gives this object a StepChange consumer that forwards each change to a method of
            // host, with a static field value and a key taken from the lambda's own fixed callKey
            // rather than from flag.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5908476725041977039L, flag).get(null),
                    listenerKey, (Consumer<StepChange>) change -> {
                        try {
                            long callKey = 41432952348816L;
                            Object[] callArguments = ReflectiveAccess.args(
                                    ReflectiveAccess.field(2517511758731290078L, callKey).get(null), change,
                                    callKey ^ 0x6020b4270fL);
                            Method callMethod = ReflectiveAccess.method(2519988388577062422L, callKey);
                            try {
                                callMethod.invoke(host, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    });
            // The same method id is invoked on this object at each point where a consumer is
            // handed to it.
            method = ReflectiveAccess.method(-5893029403815856618L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Counterpart of the previous step: host gets a StepChange consumer that forwards its
            // changes back into this object, so changes travel both ways.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5908476725041977039L, flag).get(null),
                    stepListenerKey, (Consumer<StepChange>) change -> {
                        try {
                            long callKey = 5568034800301L;
                            Object[] callArguments = ReflectiveAccess.args(
                                    ReflectiveAccess.field(-9164016939493193757L, callKey).get(null), change,
                                    callKey ^ 0x20de94608532L);
                            Method callMethod = ReflectiveAccess.method(-9178980736865420331L, callKey);
                            try {
                                callMethod.invoke(this, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    });
            // This method id is also used below to hand each participant its consumers; here it is
            // invoked on host.
            method = ReflectiveAccess.method(-5901855426507984751L, flag);
            try {
                method.invoke(host, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Reads a field of this object and gives it host, then re-reads the field and gives it
            // the participant list through a different method, so host goes in before the
            // participants.
            Object registry = ReflectiveAccess.field(-5836867638604398596L, flag).get(this);
            arguments = ReflectiveAccess.args(host);
            method = ReflectiveAccess.method(-5922032226755795983L, flag);
            try {
                method.invoke(registry, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            registry = ReflectiveAccess.field(-5836867638604398596L, flag).get(this);
            arguments = ReflectiveAccess.args(participants);
            method = ReflectiveAccess.method(-5937536932441920872L, flag);
            try {
                method.invoke(registry, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Passes the second action context with registerKey to an instance method of the same
            // (ActionContext2, long) shape as registerAction.
            arguments = ReflectiveAccess.args(actionContext2, registerKey);
            method = ReflectiveAccess.method(-5836747484021520732L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Walks the participant list through an Iterator whose hasNext and next are also
            // resolved by id; the flag and primary checks at the end of the body decide whether
            // more than one element is visited.
            arguments = ReflectiveAccess.noArgs();
            method = ReflectiveAccess.method(-5969029805726089389L, flag);
            Iterator iterator;
            try {
                iterator = (Iterator) method.invoke(participants, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            while (true) {
                arguments = ReflectiveAccess.noArgs();
                method = ReflectiveAccess.method(-5968677144104846345L, flag);
                boolean hasNext;
                try {
                    hasNext = (Boolean) method.invoke(iterator, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (hasNext) {
                    arguments = ReflectiveAccess.noArgs();
                    method = ReflectiveAccess.method(-5969220888324816399L, flag);
                    Object next;
                    try {
                        next = method.invoke(iterator, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Each element is cast to ActionEvent2, so any other element type fails here
                    // with ClassCastException.
                    ActionEvent2 step = (ActionEvent2) next;
                    // First sets a property of the step to false, before any consumer is handed to
                    // it.
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5908563491517368998L, flag).get(null),
                            Boolean.valueOf(false), enableKey);
                    method = ReflectiveAccess.method(-5901989075710696711L, flag);
                    try {
                        method.invoke(step, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Hands the step four consumers, for StepState, Boolean, StepChange and
                    // SurveyResult values; each forwards the value, a static field value and a
                    // fixed per-lambda key to a method of this object.
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5904005285592037125L, flag).get(null),
                            stepListenerKey, (Consumer<StepState>) newState -> {
                                try {
                                    long callKey = 52294877453458L;
                                    Object[] callArguments = ReflectiveAccess.args(
                                            ReflectiveAccess.field(2233196601273989142L, callKey).get(null), newState,
                                            callKey ^ 0xa4125441b0dL);
                                    Method callMethod = ReflectiveAccess.method(2207501835665614314L, callKey);
                                    try {
                                        callMethod.invoke(this, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable thrown) {
                                    throw sneakyThrow(thrown);
                                }
                            });
                    method = ReflectiveAccess.method(-5901855426507984751L, flag);
                    try {
                        method.invoke(step, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5908563491517368998L, flag).get(null),
                            stepListenerKey, (Consumer<Boolean>) enabled -> {
                                try {
                                    long callKey = 76110373265424L;
                                    Object[] callArguments = ReflectiveAccess.args(
                                            ReflectiveAccess.field(2481431146770037045L, callKey).get(null), enabled,
                                            callKey ^ 0x60f62f1f278fL);
                                    Method callMethod = ReflectiveAccess.method(2459235388011845992L, callKey);
                                    try {
                                        callMethod.invoke(this, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable thrown) {
                                    throw sneakyThrow(thrown);
                                }
                            });
                    method = ReflectiveAccess.method(-5901855426507984751L, flag);
                    try {
                        method.invoke(step, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5908476725041977039L, flag).get(null),
                            stepListenerKey, (Consumer<StepChange>) change -> {
                                try {
                                    long callKey = 16466827799316L;
                                    Object[] callArguments = ReflectiveAccess.args(
                                            ReflectiveAccess.field(-1626972867355742630L, callKey).get(null), change,
                                            callKey ^ 0x2b3707b7ec8bL);
                                    Method callMethod = ReflectiveAccess.method(-1646982315568737684L, callKey);
                                    try {
                                        callMethod.invoke(this, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable thrown) {
                                    throw sneakyThrow(thrown);
                                }
                            });
                    method = ReflectiveAccess.method(-5901855426507984751L, flag);
                    try {
                        method.invoke(step, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The SurveyResult consumer comes last, after the state, Boolean and change
                    // consumers.
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5901215801476441502L, flag).get(null),
                            stepListenerKey, (Consumer<SurveyResult>) outcome -> {
                                try {
                                    long callKey = 83451657339547L;
                                    Object[] callArguments = ReflectiveAccess.args(
                                            ReflectiveAccess.field(4683432538539488390L, callKey).get(null), outcome,
                                            callKey ^ 0x6e28e6b84504L);
                                    Method callMethod = ReflectiveAccess.method(4660094562610674659L, callKey);
                                    try {
                                        callMethod.invoke(this, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable thrown) {
                                    throw sneakyThrow(thrown);
                                }
                            });
                    method = ReflectiveAccess.method(-5901855426507984751L, flag);
                    try {
                        method.invoke(step, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // With a non-negative flag and a non-primary client the walk stops after the
                    // first participant and also skips the DialogPanel consumer below; a primary
                    // client goes on to the next participant.
                    if (flag >= 0L && !primary) {
                        break;
                    }
                    if (primary) {
                        continue;
                    }
                }
                // Reached when the iteration ends, or right after the first participant when the
                // flag is negative and the client is not primary; in both cases the DialogPanel
                // consumer is handed to this object once and the loop exits.
                arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5901615698020685214L, flag).get(null),
                        listenerKey, (Consumer<DialogPanel>) panel -> {
                            try {
                                long callKey = 66249993187636L;
                                // modeKey is split like panelKey; the two 16-bit pieces go in as
                                // shorts around the Supplier and the low 32 bits go last.
                                long modeKey = callKey ^ 0x38751563f30bL;
                                int modeKeyHigh = (int) (modeKey >>> 48);
                                int modeKeyMiddle = (int) (modeKey << 16 >>> 48);
                                int modeKeyLow = (int) (modeKey << 32 >>> 32);
                                long attachKey = callKey ^ 0x198ffb9376abL;
                                Object[] callArguments = ReflectiveAccess.args(
                                        ReflectiveAccess.field(8336878266567547150L, callKey).get(null),
                                        (short) modeKeyHigh, (short) modeKeyMiddle, (Supplier<DialogMode>) () -> {
                                            try {
                                                return (DialogMode) ReflectiveAccess
                                                        .field(-2849077922852361460L, 135942448732681L).get(null);
                                            } catch (Throwable thrown) {
                                                throw sneakyThrow(thrown);
                                            }
                                        }, modeKeyLow);
                                Method callMethod = ReflectiveAccess.method(8309864095755529254L, callKey);
                                try {
                                    callMethod.invoke(panel, callArguments);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // After the panel is configured it goes to host with attachKey and
                                // then to every participant.
                                callArguments = ReflectiveAccess.args(
                                        ReflectiveAccess.field(8309710892212516649L, callKey).get(null), panel,
                                        attachKey);
                                callMethod = ReflectiveAccess.method(8312754279120764850L, callKey);
                                try {
                                    callMethod.invoke(host, callArguments);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                // Iterates the list passed to the constructor, not the field,
                                // giving each element the panel with a fixed inner key.
                                participants.forEach((Consumer<ActionEvent2>) target -> {
                                    try {
                                        long innerKey = 112555877969249L;
                                        Object[] innerArguments = ReflectiveAccess.args(
                                                ReflectiveAccess.field(-5834593530079237252L, innerKey).get(null),
                                                panel, innerKey ^ 0x439089c3aafeL);
                                        Method innerMethod = ReflectiveAccess.method(-5833973623567080473L, innerKey);
                                        try {
                                            innerMethod.invoke(target, innerArguments);
                                        } catch (InvocationTargetException e) {
                                            throw e.getTargetException();
                                        }
                                    } catch (Throwable thrown) {
                                        throw sneakyThrow(thrown);
                                    }
                                });
                            } catch (Throwable thrown) {
                                throw sneakyThrow(thrown);
                            }
                        });
                method = ReflectiveAccess.method(-5893029403815856618L, flag);
                try {
                    method.invoke(this, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The loop never runs past this point; it only lets break and continue above steer
                // the walk.
                break;
            }
            // Reads the current StepState of this object with stateKey; it yields the baseline
            // result that the state consumer below compares against.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5904005285592037125L, flag).get(null),
                    stateKey);
            method = ReflectiveAccess.method(-5895071925499228307L, flag);
            Object stateValue;
            try {
                stateValue = method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            StepState state = (StepState) stateValue;
            ActionResult result;
            // Primary client: a null state gives a null baseline, otherwise the result is read
            // from the state with resultKey. Non-primary client: the state object itself is cast
            // to ActionResult, so a null state also gives null.
            if (primary && state == null) {
                result = null;
            } else {
                Object resultValue = state;
                if (primary) {
                    arguments = ReflectiveAccess.args(resultKey);
                    method = ReflectiveAccess.method(-5904498842126274026L, flag);
                    try {
                        resultValue = method.invoke(state, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                result = (ActionResult) resultValue;
            }
            // Copied into an effectively final local so the lambda can capture it; the baseline
            // stays fixed for the object's lifetime.
            ActionResult initialResult = result;
            // Hands this object a StepState consumer that asks for a refresh when a new result
            // differs from the baseline and the current step is of an accepted type.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-5904005285592037125L, flag).get(null),
                    listenerKey, (Consumer<StepState>) newState -> {
                        try {
                            long callKey = 139663281147732L;
                            long currentKey = callKey ^ 0x74283201f8b0L;
                            long doneKey = callKey ^ 0x5381353bc688L;
                            long valueKey = callKey ^ 0x6b9a9e15bc14L;
                            long refreshKey = callKey ^ 0x5acb189ec8cbL;
                            // Secondary status is read on each event, so it may differ from the
                            // primary status read when the constructor ran.
                            boolean secondary = ClientStatus.isSecondary();
                            Object[] callArguments = ReflectiveAccess.args(
                                    ReflectiveAccess.field(-3614644313246735123L, callKey).get(null), currentKey);
                            Method callMethod = ReflectiveAccess.method(-3667331045718561722L, callKey);
                            Object currentValue;
                            try {
                                currentValue = callMethod.invoke(this, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            ActionEvent2 current = (ActionEvent2) currentValue;
                            Object value = newState;
                            ActionResult newResult = null;
                            // Secondary clients use the new state itself as the result. Others
                            // ignore a null state, and for a non-null one read a result only when
                            // its boolean query returns false, leaving newResult null when it
                            // returns true.
                            if (secondary) {
                                newResult = (ActionResult) value;
                            } else if (value != null) {
                                callArguments = ReflectiveAccess.args(doneKey);
                                callMethod = ReflectiveAccess.method(-3664371007616869980L, callKey);
                                boolean done;
                                try {
                                    done = (Boolean) callMethod.invoke(value, callArguments);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                if (!done) {
                                    callArguments = ReflectiveAccess.args(valueKey);
                                    callMethod = ReflectiveAccess.method(-3664668822838128323L, callKey);
                                    try {
                                        value = callMethod.invoke(newState, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    newResult = (ActionResult) value;
                                }
                            }
                            // A CheckStep always qualifies; outside secondary mode a ContactModel
                            // also qualifies, so in secondary mode only a CheckStep can lead to a
                            // refresh.
                            boolean matches = current instanceof CheckStep;
                            if (!secondary && !matches) {
                                matches = current instanceof ContactModel;
                            }
                            if (!matches) {
                                return;
                            }
                            // Outside secondary mode a null new result never refreshes; in
                            // secondary mode a null result still refreshes when the baseline is
                            // non-null.
                            if (!secondary && newResult == null) {
                                return;
                            }
                            // Compared by reference, not equals, so an equal but distinct
                            // ActionResult still counts as a change; the refresh call passes true
                            // with refreshKey.
                            if (newResult != initialResult) {
                                callArguments = ReflectiveAccess.args(
                                        ReflectiveAccess.field(-3662576284991449487L, callKey).get(null),
                                        Boolean.valueOf(true), refreshKey);
                                callMethod = ReflectiveAccess.method(-3646561428442843604L, callKey);
                                try {
                                    callMethod.invoke(this, callArguments);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    });
            method = ReflectiveAccess.method(-5893029403815856618L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Without an ActionContext instance the secondary status is left as it was; otherwise
            // it becomes the opposite of the primary status read at the start, which changes the
            // branches later methods take.
            if (ActionContext.getInstance() == null) {
                return;
            }
            ClientStatus.setSecondary(!primary);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Checks a step list in up to three stages, each with its own exception: a no-argument boolean
     * query on the list, then ContainerUtil.exists tests for a FeatureStep and a CheckStep. The
     * flag's sign and the secondary status decide which stages run.
     */
    private static void requireMatchingTask(List pending, long flag) {
        try {
            boolean secondary = ClientStatus.isSecondary();
            Object[] arguments = ReflectiveAccess.noArgs();
            Method method = ReflectiveAccess.method(6797803970518101913L, flag);
            boolean result;
            try {
                result = (Boolean) method.invoke(pending, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Non-negative flag, non-secondary client: a true query throws
            // IllegalArgumentException, otherwise the list must contain a FeatureStep. For example
            // [FeatureStep, CheckStep] with a false query passes every stage, while dropping the
            // CheckStep fails the last one.
            if (flag >= 0L && !secondary) {
                if (result) {
                    // The message comes from decodeString: id and seed are constant arithmetic and
                    // the flag's low 32 bits act as the key, so the table slot depends on the
                    // flag.
                    throw new IllegalArgumentException(decodeString(-650107200 - -1527, 650107200 - 1991, (int) flag));
                }
                result = ContainerUtil.exists(pending, step -> step instanceof FeatureStep);
            }
            // Outside secondary mode a false result throws IllegalStateException and the list must
            // then also hold a CheckStep; in secondary mode only the first query decides, and it
            // must be true.
            if (!secondary) {
                if (!result) {
                    throw new IllegalStateException(decodeString(-650107200 - -1526, -650107200 - -17369, (int) flag));
                }
                result = ContainerUtil.exists(pending, step -> step instanceof CheckStep);
            }
            if (!result) {
                throw new IllegalStateException(decodeString(-650107200 - -1525, 650107200 - 2903, (int) flag));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets three properties of this object through one setter id and setKey: a false value, the
     * given action context, and the first ContactModel in a list field of this object.
     */
    private void registerAction(ActionContext2 action, long flag) {
        try {
            long setKey = flag ^ 0x15c265888a24L;
            Object[] arguments = ReflectiveAccess.args(ReflectiveAccess.field(-8087157270531091298L, flag).get(null),
                    Boolean.valueOf(false), setKey);
            Method method = ReflectiveAccess.method(-8103241568119180093L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-8088138590561775352L, flag).get(null), action,
                    setKey);
            method = ReflectiveAccess.method(-8103241568119180093L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // ContainerUtil.find returns the first match or null, so a list without a ContactModel
            // sets the third property to null.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-8126328621379049982L, flag).get(null),
                    (ActionEvent2) ContainerUtil.find((List) ReflectiveAccess.field(-8125775420574933448L, flag)
                            .get(this), step -> step instanceof ContactModel), setKey);
            method = ReflectiveAccess.method(-8103241568119180093L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Makes action the new value of a property of this object after storing the previous value in
     * a Deque field; under the conditions below a Runnable that calls back into this object is
     * handed over first.
     */
    private void enqueueTask(@NotNull long flag, @NotNull ActionEvent2 action) {
        try {
            long setKey = flag ^ 0x434d5aaddf3aL;
            long currentKey = flag ^ 0x6dae7032ef41L;
            boolean secondary = ClientStatus.isSecondary();
            Object queue = (Deque) ReflectiveAccess.field(-2729170724270931119L, flag).get(this);
            Object[] arguments;
            Method method;
            // The query and the Runnable step run only when the flag is non-positive or the client
            // is not secondary; a positive flag with a secondary client goes straight to storing
            // the current value.
            if (flag <= 0L || !secondary) {
                // With a positive flag, queue is reused to hold the result of a no-argument query
                // on the Deque, and a true result leads to the Runnable being handed to an
                // instance method with a static field value and setKey.
                if (flag > 0L) {
                    arguments = ReflectiveAccess.noArgs();
                    method = ReflectiveAccess.method(-2728939261246771103L, flag);
                    try {
                        queue = method.invoke(queue, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                boolean empty = (Boolean) queue;
                if (empty) {
                    arguments = ReflectiveAccess.args(ReflectiveAccess.field(-2728993981602807324L, flag).get(null),
                            (Runnable) () -> {
                                try {
                                    long callKey = 47708039375399L;
                                    Object[] callArguments = ReflectiveAccess.args(callKey ^ 0x79b153e246c6L);
                                    Method callMethod = ReflectiveAccess.method(7539551191060631913L, callKey);
                                    try {
                                        callMethod.invoke(this, callArguments);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable thrown) {
                                    throw sneakyThrow(thrown);
                                }
                            }, setKey);
                    method = ReflectiveAccess.method(-2696013277779533347L, flag);
                    try {
                        method.invoke(this, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                // Reloads the Deque because the local may now hold the Boolean query result
                // instead.
                queue = (Deque) ReflectiveAccess.field(-2729170724270931119L, flag).get(this);
            }
            // Reads the current value of the property, gives it to the Deque through a
            // one-argument method, then sets the property to action, so each call keeps the
            // replaced value in the Deque.
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-2727160868197764324L, flag).get(null),
                    currentKey);
            method = ReflectiveAccess.method(-2672292237225886793L, flag);
            Object current;
            try {
                current = method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args((ActionEvent2) current);
            method = ReflectiveAccess.method(-2728246602516957209L, flag);
            try {
                method.invoke(queue, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(-2727160868197764324L, flag).get(null), action,
                    setKey);
            method = ReflectiveAccess.method(-2696013277779533347L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes an element from a Deque field through a no-argument method and sets it as a property
     * of this object; with a positive flag a second property is then set to null.
     */
    private void attachHandler(long flag) {
        try {
            long setKey = flag ^ 0x771c4b832b7eL;
            boolean primary = ClientStatus.isPrimary();
            Object property = ReflectiveAccess.field(3342543878373181272L, flag).get(null);
            Object queue = ReflectiveAccess.field(3342864987520595733L, flag).get(this);
            Object[] arguments = ReflectiveAccess.noArgs();
            Method method = ReflectiveAccess.method(3343654430485334260L, flag);
            Object next;
            try {
                next = method.invoke(queue, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(property, (ActionEvent2) next, setKey);
            method = ReflectiveAccess.method(3373726515758372249L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A non-positive flag sets only the first property.
            if (flag <= 0L) {
                return;
            }
            // A primary client queries the Deque again after taking the element and leaves the
            // second property alone when the query returns false; a non-primary client always
            // clears it.
            if (primary) {
                Object currentQueue = ReflectiveAccess.field(3342864987520595733L, flag).get(this);
                arguments = ReflectiveAccess.noArgs();
                method = ReflectiveAccess.method(3343052332612584485L, flag);
                boolean empty;
                try {
                    empty = (Boolean) method.invoke(currentQueue, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!empty) {
                    return;
                }
            }
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(3342970819743331744L, flag).get(null), null,
                    setKey);
            method = ReflectiveAccess.method(3373726515758372249L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a stage that completes once a tracker future finishes and its outcome is stored. A
     * short path applies when the trial survey option is on and the dialog mode equals a given
     * constant: the first SurveyStep becomes a property of this object and a static call with null
     * supplies the returned future.
     */
    @Override
    public CompletionStage<Void> scheduleTrialSurvey() {
        try {
            // Each SessionEvents callback uses its own fixed flag, so its member ids and derived
            // keys do not depend on any caller.
            long flag = 102991281174693L;
            long modeKey = flag ^ 0x5dce4504f133L;
            long setKey = flag ^ 0x78657a66bf3aL;
            long stateKey = flag ^ 0x568650f98f41L;
            long valueKey = flag ^ 0x4934fcedcbe5L;
            long finishedKey = flag ^ 0x16ac0235baf1L;
            long startKey = flag ^ 0x250ac5bf7ff4L;
            boolean secondary = ClientStatus.isSecondary();
            Object[] arguments;
            Method method;
            // value starts as the option constant, is replaced by the dialog mode, then by the
            // value of the current StepState; in secondary mode neither replacement happens.
            Object value = ABExperimentOption.SHOW_TRIAL_SURVEY;
            if (!secondary) {
                if (((ABExperimentOption) value).isEnabled()) {
                    arguments = ReflectiveAccess.args(modeKey);
                    method = ReflectiveAccess.method(-5032811882135957252L, flag);
                    try {
                        value = (DialogMode) method.invoke(this, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Identity comparison against a DialogMode read from a static field.
                    if (value == (DialogMode) ReflectiveAccess.field(-4982620897113454176L, flag).get(null)) {
                        // ContainerUtil.find yields the first SurveyStep in the list field or
                        // null, and that result is stored either way.
                        SurveyStep survey = (SurveyStep) ContainerUtil.find(
                                (List) ReflectiveAccess.field(-5033581919776150746L, flag).get(this),
                                step -> step instanceof SurveyStep);
                        arguments = ReflectiveAccess.args(
                                ReflectiveAccess.field(-5033029269799660772L, flag).get(null), survey, setKey);
                        method = ReflectiveAccess.method(-5001831101828857379L, flag);
                        try {
                            method.invoke(this, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        arguments = ReflectiveAccess.args(null);
                        method = ReflectiveAccess.method(-4992630072069780918L, flag);
                        try {
                            return (CompletableFuture) method.invoke(null, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                }
                // Without the short path, the value compared below comes from the current
                // StepState through valueKey.
                arguments = ReflectiveAccess.args(ReflectiveAccess.field(-4982253144405586755L, flag).get(null),
                        stateKey);
                method = ReflectiveAccess.method(-4978123049257231433L, flag);
                Object stateValue;
                try {
                    stateValue = method.invoke(this, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                StepState state = (StepState) stateValue;
                arguments = ReflectiveAccess.args(valueKey);
                method = ReflectiveAccess.method(-4983978794500970804L, flag);
                try {
                    value = method.invoke(state, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // finished is fixed here and captured by the completion handler, so the outcome
            // recorded later reflects the state at scheduling time, not at completion.
            boolean finished = value == (SessionState) ReflectiveAccess.field(-4980849939916919050L, flag)
                    .get(null);
            // Non-secondary clients set a property to the result of a static no-argument call
            // before the tracker runs.
            if (!secondary) {
                Object property = ReflectiveAccess.field(-4987003907572425695L, flag).get(null);
                arguments = ReflectiveAccess.noArgs();
                method = ReflectiveAccess.method(-4981583327776335253L, flag);
                Object propertyValue;
                try {
                    propertyValue = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                arguments = ReflectiveAccess.args(property, propertyValue, setKey);
                method = ReflectiveAccess.method(-5001831101828857379L, flag);
                try {
                    method.invoke(this, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            CompletableFuture future;
            // Finished and not secondary: the tracker gets finishedKey and the result of a static
            // no-argument call; otherwise it gets startKey alone. Either call returns the future
            // the handler is attached to.
            if (!secondary && finished) {
                Object tracker = ReflectiveAccess.field(-5032870883516692722L, flag).get(this);
                arguments = ReflectiveAccess.noArgs();
                method = ReflectiveAccess.method(-5114187962629686776L, flag);
                Object finishedValue;
                try {
                    finishedValue = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                arguments = ReflectiveAccess.args(finishedKey, finishedValue);
                method = ReflectiveAccess.method(-5033262659229181317L, flag);
                try {
                    future = (CompletableFuture) method.invoke(tracker, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } else {
                Object tracker = ReflectiveAccess.field(-5032870883516692722L, flag).get(this);
                arguments = ReflectiveAccess.args(startKey);
                method = ReflectiveAccess.method(-5033276689567217987L, flag);
                try {
                    future = (CompletableFuture) method.invoke(tracker, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            // The BiFunction gets the future's result and error; it goes with a field of this
            // object to a method of the future, and the stage that method returns is what callers
            // receive.
            arguments = ReflectiveAccess.args((BiFunction<ActionResult, Throwable, Void>) (result, error) -> {
                try {
                    long callKey = 136024080572517L;
                    long outcomeKey = callKey ^ 0x2b29030a6ea2L;
                    long propertyKey = callKey ^ 0x5e786fdce7faL;
                    long clearKey = callKey ^ 0x56945b1ccbd8L;
                    long errorKey = callKey ^ 0x331ae9276922L;
                    // In secondary mode the success and failure branches are skipped and only the
                    // error property is written, with error possibly null.
                    boolean bypass = ClientStatus.isSecondary();
                    Object[] callArguments;
                    Method callMethod;
                    Object property;
                    Object converted;
                    if (!bypass) {
                        // Success: records the finished or unfinished outcome, stores a static
                        // conversion of the result, sets the error property to null, and returns.
                        if (error == null) {
                            SurveyResult outcome;
                            if (finished) {
                                outcome = (SurveyResult) ReflectiveAccess.field(-2154689038814955713L, callKey)
                                        .get(null);
                            } else {
                                outcome = (SurveyResult) ReflectiveAccess.field(-2098595920841828914L, callKey)
                                        .get(null);
                            }
                            callArguments = ReflectiveAccess.args(outcome, outcomeKey);
                            callMethod = ReflectiveAccess.method(-2152729935882631139L, callKey);
                            try {
                                callMethod.invoke(this, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            property = ReflectiveAccess.field(-2158706073843579679L, callKey).get(null);
                            callArguments = ReflectiveAccess.args(result);
                            callMethod = ReflectiveAccess.method(-2156020528760439314L, callKey);
                            try {
                                converted = callMethod.invoke(null, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            callArguments = ReflectiveAccess.args(property, converted, propertyKey);
                            callMethod = ReflectiveAccess.method(-2137579247101290211L, callKey);
                            try {
                                callMethod.invoke(this, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            callArguments = ReflectiveAccess.args(
                                    ReflectiveAccess.field(-2156585304020943598L, callKey).get(null), null, clearKey);
                            callMethod = ReflectiveAccess.method(-2153157403314070575L, callKey);
                            try {
                                callMethod.invoke(this, callArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            return null;
                        }
                        // Failure outside secondary mode: the result property is reset to the same
                        // conversion applied to null, then the error property is written below.
                        property = ReflectiveAccess.field(-2158706073843579679L, callKey).get(null);
                        callArguments = ReflectiveAccess.args(null);
                        callMethod = ReflectiveAccess.method(-2156020528760439314L, callKey);
                        try {
                            converted = callMethod.invoke(null, callArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        callArguments = ReflectiveAccess.args(property, converted, propertyKey);
                        callMethod = ReflectiveAccess.method(-2137579247101290211L, callKey);
                        try {
                            callMethod.invoke(this, callArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    // Writes the error property from a static conversion of errorKey and the
                    // error; reached on failure and, in secondary mode, on every completion.
                    property = ReflectiveAccess.field(-2156585304020943598L, callKey).get(null);
                    callArguments = ReflectiveAccess.args(errorKey, error);
                    callMethod = ReflectiveAccess.method(-2152835361504748322L, callKey);
                    try {
                        converted = callMethod.invoke(null, callArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    callArguments = ReflectiveAccess.args(property, converted, propertyKey);
                    callMethod = ReflectiveAccess.method(-2137579247101290211L, callKey);
                    try {
                        callMethod.invoke(this, callArguments);
                        // Returning null satisfies the Void result type, so the resulting stage
                        // completes with null.
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }, ReflectiveAccess.field(-5033102987573965975L, flag).get(this));
            method = ReflectiveAccess.method(-4981765985122076309L, flag);
            try {
                return (CompletableFuture) method.invoke(future, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds the first FeatureStep in a list field of this object, passes it with a decoded string
     * to a static method, then hands that method's result with enqueueKey to an instance method
     * shaped like enqueueTask.
     */
    @Override
    public void detachYFeature() {
        try {
            long flag = 95661437757415L;
            long enqueueKey = flag ^ 0x31834c75ff42L;
            // With no FeatureStep in the list, null goes to the static method together with the
            // string.
            Object[] arguments = ReflectiveAccess.args((ActionEvent2) ContainerUtil.find(
                    (List) ReflectiveAccess.field(2695146278829388900L, flag).get(this),
                    step -> step instanceof FeatureStep),
                    decodeString(-368830980 - -16029, 368830980 - 3198, (int) flag));
            Method method = ReflectiveAccess.method(2694043776648710111L, flag);
            Object found;
            try {
                found = method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(enqueueKey, (ActionEvent2) found);
            method = ReflectiveAccess.method(2694263973063130652L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same sequence as detachYFeature for the first FrameStep, with its own fixed flag and enqueue
     * key.
     */
    @Override
    public void detachFeatureFrame() {
        try {
            long flag = 34509222675766L;
            long enqueueKey = flag ^ 0x79e16b845d93L;
            Object[] arguments = ReflectiveAccess.args((ActionEvent2) ContainerUtil.find(
                    (List) ReflectiveAccess.field(-8667638036770138443L, flag).get(this),
                    step -> step instanceof FrameStep),
                    decodeString(-839503350 - 15291, 839503350 + 19991, (int) flag));
            Method method = ReflectiveAccess.method(-8668757581284629234L, flag);
            Object found;
            try {
                found = method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(enqueueKey, (ActionEvent2) found);
            method = ReflectiveAccess.method(-8668661079963935539L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same sequence for the first AuxiliaryStep.
     */
    @Override
    public void detachAuxiliaryTask() {
        try {
            long flag = 117988951364451L;
            long enqueueKey = flag ^ 0xdccd7f94bc6L;
            Object[] arguments = ReflectiveAccess.args((ActionEvent2) ContainerUtil.find(
                    (List) ReflectiveAccess.field(-7934452981395898144L, flag).get(this),
                    step -> step instanceof AuxiliaryStep),
                    decodeString(1904840310 - (char) -20901, 1904840310 - (char) -21826, (int) flag));
            Method method = ReflectiveAccess.method(-7933347182823656613L, flag);
            Object found;
            try {
                found = method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(enqueueKey, (ActionEvent2) found);
            method = ReflectiveAccess.method(-7933145166787655016L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same sequence for the first FlagStep, but the flag comes from the caller, so member ids
     * resolve against it and the enqueue key is that flag XOR a constant.
     */
    @Override
    public void detachTaskByFlag(long flag) {
        try {
            long enqueueKey = flag ^ 0x1b1bf97c917fL;
            Object[] arguments = ReflectiveAccess.args((ActionEvent2) ContainerUtil.find(
                    (List) ReflectiveAccess.field(5429722507934308953L, flag).get(this),
                    step -> step instanceof FlagStep),
                    decodeString(1594728690 - 26193, -1594728690 - -14583, (int) flag));
            Method method = ReflectiveAccess.method(5430778278928902626L, flag);
            Object found;
            try {
                found = method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(enqueueKey, (ActionEvent2) found);
            method = ReflectiveAccess.method(5431016071790727201L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Asks a source field for a builder with sourceKey, passes it the current ActionContext2
     * property, false and buildKey, then gives the built value to a target field's one-argument
     * method.
     */
    @Override
    public void advice() {
        try {
            long flag = 25016864288567L;
            long sourceKey = flag ^ 0x2358efaa223aL;
            long contextKey = flag ^ 0x1ded670c18d3L;
            long buildKey = flag ^ 0x4ddc92ef59f6L;
            Object target = ReflectiveAccess.field(3293533447940792312L, flag).get(this);
            Object source = ReflectiveAccess.field(3262452840613362986L, flag).get(this);
            Object[] arguments = ReflectiveAccess.args(sourceKey);
            Method method = ReflectiveAccess.method(3365136315156613684L, flag);
            Object builder;
            try {
                builder = method.invoke(source, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(3264280705985966980L, flag).get(null),
                    contextKey);
            method = ReflectiveAccess.method(3276487602720672805L, flag);
            Object contextValue;
            try {
                contextValue = method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args((ActionContext2) contextValue, false, buildKey);
            method = ReflectiveAccess.method(3374605282146859597L, flag);
            Object built;
            try {
                built = method.invoke(builder, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(built);
            method = ReflectiveAccess.method(3293030955834398168L, flag);
            try {
                method.invoke(target, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds a 64-bit flag from three pieces, enqueues the first CheckStep, and may then call a
     * method on it with openKey.
     */
    @Override
    public void openCheckStep(short keyHigh, short keyMiddle, int keyLow) {
        try {
            // keyHigh fills bits 48 to 63, keyMiddle bits 32 to 47 and keyLow bits 0 to 31; the
            // shifts drop sign extension, so keyMiddle = -1 yields only 0xFFFF in bits 32 to 47,
            // and pieces 1, 2, 3 give 0x0001_0002_0000_0003.
            long flag = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            long enqueueKey = flag ^ 0x637aa9f419c1L;
            long stateKey = flag ^ 0xed4d9c6f680L;
            long valueKey = flag ^ 0x116675d2b224L;
            long openKey = flag ^ 0x39f104cf386fL;
            // The step goes with a decoded string through a static method whose result is cast to
            // CheckStep; without a CheckStep, null is passed in.
            Object[] arguments = ReflectiveAccess.args((CheckStep) ContainerUtil.find(
                    (List) ReflectiveAccess.field(-4331258072286194969L, flag).get(this),
                    step -> step instanceof CheckStep),
                    decodeString(260436090 - 15964, -260436090 - 1956, (int) flag));
            Method method = ReflectiveAccess.method(-4332330404435566244L, flag);
            Object found;
            try {
                found = method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            CheckStep checkStep = (CheckStep) found;
            boolean secondary = ClientStatus.isSecondary();
            arguments = ReflectiveAccess.args(enqueueKey, checkStep);
            method = ReflectiveAccess.method(-4332286683982686049L, flag);
            try {
                method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A non-positive middle piece stops after enqueueing, so the open call needs keyMiddle
            // between 1 and 32767.
            if (keyMiddle <= 0) {
                return;
            }
            // Outside secondary mode the step opens only when its state's value is identical to a
            // given SessionState constant; in secondary mode it opens without that check.
            if (!secondary) {
                arguments = ReflectiveAccess.args(ReflectiveAccess.field(-4388155875670444676L, flag).get(null),
                        stateKey);
                method = ReflectiveAccess.method(-4395264199015012723L, flag);
                Object stateValue;
                try {
                    stateValue = method.invoke(checkStep, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                StepState state = (StepState) stateValue;
                arguments = ReflectiveAccess.args(valueKey);
                method = ReflectiveAccess.method(-4389881658676879603L, flag);
                Object value;
                try {
                    value = method.invoke(state, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (value != (SessionState) ReflectiveAccess.field(-4386172833453664457L, flag).get(null)) {
                    return;
                }
            }
            arguments = ReflectiveAccess.args(openKey);
            method = ReflectiveAccess.method(-4332183935106731939L, flag);
            try {
                method.invoke(checkStep, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gets a TextProvider from an owner field, asks it for text for the current ActionContext2
     * with textKey and false, and gives that text to a label field's one-argument method.
     */
    @Override
    public void updateMessage(short keyHigh, short keyMiddle, int keyLow) {
        try {
            // Same three-piece flag reassembly as openCheckStep.
            long flag = (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32;
            long providerKey = flag ^ 0x4679a95d25cdL;
            long contextKey = flag ^ 0x78cc21fb1f24L;
            long textKey = flag ^ 0x5f506ca0c578L;
            Object owner = ReflectiveAccess.field(3076498077202135773L, flag).get(this);
            Object[] arguments = ReflectiveAccess.args(providerKey);
            Method method = ReflectiveAccess.method(2973563808512626115L, flag);
            TextProvider provider;
            try {
                provider = (TextProvider) method.invoke(owner, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args(ReflectiveAccess.field(3078891082885592179L, flag).get(null),
                    contextKey);
            method = ReflectiveAccess.method(3066680025401265106L, flag);
            Object contextValue;
            try {
                contextValue = method.invoke(this, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            arguments = ReflectiveAccess.args((ActionContext2) contextValue, textKey, false);
            method = ReflectiveAccess.method(2974480422882685288L, flag);
            String text;
            try {
                text = (String) method.invoke(provider, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object label = ReflectiveAccess.field(3045451606777124879L, flag).get(this);
            arguments = ReflectiveAccess.args(text);
            method = ReflectiveAccess.method(3045654992530231855L, flag);
            try {
                method.invoke(label, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds action items for a step list, each bound to a SessionEvents callback. With a positive
     * flag and a non-secondary client each step adds one item per type it matches (SurveyStep,
     * FeatureStep, FrameStep, AuxiliaryStep), and an advice item is appended unless an
     * AuxiliaryStep was seen: [SurveyStep, FeatureStep] gives survey, feature and advice items in
     * that order.
     */
    static List createActions(@NotNull SessionEvents events, long flag, List steps) {
        try {
            long bundleKey = flag ^ 0x18776134dd72L;
            long titleKey = flag ^ 0x7e5a4c0b7415L;
            // actionKey splits into 16, 16 and 32 bit pieces like panelKey and goes to every
            // run-style factory call.
            long actionKey = flag ^ 0x77e0e62dede9L;
            int actionKeyHigh = (int) (actionKey >>> 48);
            int actionKeyMiddle = (int) (actionKey << 16 >>> 48);
            int actionKeyLow = (int) (actionKey << 32 >>> 32);
            boolean secondary = ClientStatus.isSecondary();
            ArrayList actions = new ArrayList<>();
            boolean hasAuxiliary = false;
            Object[] arguments = ReflectiveAccess.noArgs();
            Method method = ReflectiveAccess.method(4835355742507028832L, flag);
            Iterator iterator;
            try {
                iterator = (Iterator) method.invoke(steps, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            while (true) {
                arguments = ReflectiveAccess.noArgs();
                method = ReflectiveAccess.method(4835144900160771524L, flag);
                boolean hasNext;
                try {
                    hasNext = (Boolean) method.invoke(iterator, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                boolean matched;
                if (hasNext) {
                    arguments = ReflectiveAccess.noArgs();
                    method = ReflectiveAccess.method(4835190704595677122L, flag);
                    Object next;
                    try {
                        next = method.invoke(iterator, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    ActionEvent2 step = (ActionEvent2) next;
                    // matched is reassigned for each type test and the tests are not exclusive, so
                    // a step of several of these types adds several items.
                    matched = step instanceof SurveyStep;
                    // Items are built only with a positive flag and a non-secondary client;
                    // otherwise control falls to the return check below, with matched saying
                    // whether the step is a SurveyStep.
                    if (flag > 0L && !secondary) {
                        if (matched) {
                            // Title and description come from a static lookup with decoded keys,
                            // bundleKey and no format arguments.
                            arguments = ReflectiveAccess.args(decodeString(1886228370 - 24153,
                                    -1886228370 - -27488, (int) flag), bundleKey, new Object[0]);
                            method = ReflectiveAccess.method(4839228426506591553L, flag);
                            Object title;
                            try {
                                title = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            arguments = ReflectiveAccess.args(decodeString(1886228370 - 24154,
                                    -1886228370 - -21449, (int) flag), bundleKey, new Object[0]);
                            method = ReflectiveAccess.method(4839228426506591553L, flag);
                            Object description;
                            try {
                                description = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // The survey item gets events::scheduleTrialSurvey as a Supplier, so
                            // the stage is created only when the item is triggered.
                            arguments = ReflectiveAccess.args(title, description,
                                    (Supplier<CompletionStage>) events::scheduleTrialSurvey);
                            method = ReflectiveAccess.method(4669494588642160059L, flag);
                            Object action;
                            try {
                                action = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            arguments = ReflectiveAccess.args(action);
                            method = ReflectiveAccess.method(4891941058582334914L, flag);
                            try {
                                method.invoke(actions, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        matched = step instanceof FeatureStep;
                        if (matched) {
                            // A FeatureStep supplies its own title through titleKey instead of a
                            // bundle lookup.
                            FeatureStep featureStep = (FeatureStep) step;
                            arguments = ReflectiveAccess.args(titleKey);
                            method = ReflectiveAccess.method(4669545414229953195L, flag);
                            Object title;
                            try {
                                title = method.invoke(featureStep, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            short high = (short) actionKeyHigh;
                            arguments = ReflectiveAccess.args(high, title, (Runnable) events::detachYFeature,
                                    (short) actionKeyMiddle, actionKeyLow);
                            method = ReflectiveAccess.method(4669651986000462023L, flag);
                            Object action;
                            try {
                                action = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            arguments = ReflectiveAccess.args(action);
                            method = ReflectiveAccess.method(4891941058582334914L, flag);
                            try {
                                method.invoke(actions, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        matched = step instanceof FrameStep;
                        if (matched) {
                            arguments = ReflectiveAccess.args(decodeString(1886228370 - 24151,
                                    1886228370 - 17458, (int) flag), bundleKey, new Object[0]);
                            method = ReflectiveAccess.method(4839228426506591553L, flag);
                            Object title;
                            try {
                                title = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            short high = (short) actionKeyHigh;
                            arguments = ReflectiveAccess.args(high, title, (Runnable) events::detachFeatureFrame,
                                    (short) actionKeyMiddle, actionKeyLow);
                            method = ReflectiveAccess.method(4669651986000462023L, flag);
                            Object action;
                            try {
                                action = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            arguments = ReflectiveAccess.args(action);
                            method = ReflectiveAccess.method(4891941058582334914L, flag);
                            try {
                                method.invoke(actions, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        matched = step instanceof AuxiliaryStep;
                        if (matched) {
                            arguments = ReflectiveAccess.args(decodeString(1886228370 - 24152,
                                    1886228370 - (char) -31576, (int) flag), bundleKey, new Object[0]);
                            method = ReflectiveAccess.method(4839228426506591553L, flag);
                            Object title;
                            try {
                                title = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            short high = (short) actionKeyHigh;
                            arguments = ReflectiveAccess.args(high, title, (Runnable) events::detachAuxiliaryTask,
                                    (short) actionKeyMiddle, actionKeyLow);
                            method = ReflectiveAccess.method(4669651986000462023L, flag);
                            Object action;
                            try {
                                action = method.invoke(null, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            arguments = ReflectiveAccess.args(action);
                            method = ReflectiveAccess.method(4891941058582334914L, flag);
                            try {
                                method.invoke(actions, arguments);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            // Remembered so the advice item is left out when any AuxiliaryStep was
                            // present.
                            hasAuxiliary = true;
                        }
                        // Skips the return check so every step of the list gets processed.
                        continue;
                    }
                } else {
                    // List exhausted: a negative flag returns what was collected; otherwise
                    // matched becomes whether an AuxiliaryStep was seen.
                    if (flag < 0L) {
                        return actions;
                    }
                    matched = hasAuxiliary;
                }
                // Returns without the advice item in secondary mode, after an AuxiliaryStep, or
                // when an unprocessed step is a SurveyStep; an unprocessed step of another type
                // gets the advice item and returns at once, so later steps are never read. A zero
                // flag with an empty list yields just the advice item.
                if (secondary || matched) {
                    return actions;
                }
                // The advice item uses a factory that takes only text and events::advice.
                arguments = ReflectiveAccess.args(decodeString(1886228370 - 24149, -1886228370 - -27199,
                        (int) flag), bundleKey, new Object[0]);
                method = ReflectiveAccess.method(4839228426506591553L, flag);
                Object text;
                try {
                    text = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                arguments = ReflectiveAccess.args(text, (Runnable) events::advice);
                method = ReflectiveAccess.method(4669692300480109311L, flag);
                Object action;
                try {
                    action = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                arguments = ReflectiveAccess.args(action);
                method = ReflectiveAccess.method(4891941058582334914L, flag);
                try {
                    ((Boolean) method.invoke(actions, arguments)).booleanValue();
                    return actions;
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes the arguments to SurveyAction in supplier, title, description order.
     */
    private static ContactItem surveyAction(String title, String description,
            Supplier<CompletionStage<Void>> supplier) {
        return new SurveyAction(supplier, title, description);
    }

    /**
     * Creates a StepAction from the runnable and text, runnable first.
     */
    private static ContactItem run(@NotNull short keyHigh, @NotNull String text, @NotNull Runnable runnable,
            short keyMiddle, int keyLow) {
        return new StepAction(runnable, text);
    }

    /**
     * Creates a FinishAction from the runnable and text, runnable first.
     */
    private static ContactItem finishAction(@Nls String text, Runnable runnable) {
        return new FinishAction(runnable, text);
    }

    // Decodes and caches an entry of the string table.
    private static String decodeString(int id, int seed, int key) {
        // The slot is the low 16 bits of id ^ key ^ 0x737d and must fall in 0 to 30; any other
        // value throws ArrayIndexOutOfBoundsException. Callers pass (int) flag as the key, so a
        // given id reaches its slot only with the intended flag.
        int slot = (id ^ key ^ 0x737d) & 0xffff;
        // Decoding runs once per slot; later calls return the cached interned string.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            // The low byte of the first encoded character selects a base from a fixed 256-entry
            // table, and the base offsets both running keys.
            int base = switch (chars[0] & 0xff) {
                case 0 -> 190;
                case 1 -> 17;
                case 2 -> 8;
                case 3 -> 248;
                case 4 -> 159;
                case 5 -> 18;
                case 6 -> 16;
                case 7 -> 142;
                case 8 -> 14;
                case 9 -> 61;
                case 10 -> 229;
                case 11 -> 230;
                case 12 -> 179;
                case 13 -> 164;
                case 14 -> 162;
                case 15 -> 58;
                case 16 -> 157;
                case 17 -> 88;
                case 18 -> 41;
                case 19 -> 7;
                case 20 -> 102;
                case 21 -> 23;
                case 22 -> 215;
                case 23 -> 1;
                case 24 -> 226;
                case 25 -> 186;
                case 26 -> 128;
                case 27 -> 24;
                case 28 -> 181;
                case 29 -> 32;
                case 30 -> 169;
                case 31 -> 255;
                case 32 -> 111;
                case 33 -> 171;
                case 34 -> 106;
                case 35 -> 95;
                case 36 -> 62;
                case 37 -> 172;
                case 38 -> 175;
                case 39 -> 135;
                case 40 -> 237;
                case 41 -> 86;
                case 42 -> 34;
                case 43 -> 64;
                case 44 -> 182;
                case 45 -> 90;
                case 46 -> 197;
                case 47 -> 187;
                case 48 -> 193;
                case 49 -> 92;
                case 50 -> 144;
                case 51 -> 156;
                case 52 -> 31;
                case 53 -> 114;
                case 54 -> 29;
                case 55 -> 208;
                case 56 -> 232;
                case 57 -> 65;
                case 58 -> 219;
                case 59 -> 250;
                case 60 -> 85;
                case 61 -> 83;
                case 62 -> 147;
                case 63 -> 139;
                case 64 -> 227;
                case 65 -> 223;
                case 66 -> 202;
                case 67 -> 165;
                case 68 -> 170;
                case 69 -> 27;
                case 70 -> 49;
                case 71 -> 158;
                case 72 -> 68;
                case 73 -> 148;
                case 74 -> 131;
                case 75 -> 209;
                case 76 -> 55;
                case 77 -> 153;
                case 78 -> 3;
                case 79 -> 75;
                case 80 -> 210;
                case 81 -> 44;
                case 82 -> 89;
                case 83 -> 124;
                case 84 -> 211;
                case 85 -> 91;
                case 86 -> 143;
                case 87 -> 77;
                case 88 -> 233;
                case 89 -> 178;
                case 90 -> 20;
                case 91 -> 96;
                case 92 -> 244;
                case 93 -> 108;
                case 94 -> 21;
                case 95 -> 183;
                case 96 -> 222;
                case 97 -> 50;
                case 98 -> 33;
                case 99 -> 54;
                case 100 -> 39;
                case 101 -> 254;
                case 102 -> 103;
                case 103 -> 116;
                case 104 -> 2;
                case 105 -> 195;
                case 106 -> 47;
                case 107 -> 104;
                case 108 -> 224;
                case 109 -> 191;
                case 110 -> 126;
                case 111 -> 117;
                case 112 -> 40;
                case 113 -> 10;
                case 114 -> 9;
                case 115 -> 205;
                case 116 -> 214;
                case 117 -> 93;
                case 118 -> 38;
                case 119 -> 59;
                case 120 -> 113;
                case 121 -> 220;
                case 122 -> 52;
                case 123 -> 43;
                case 124 -> 45;
                case 125 -> 238;
                case 126 -> 194;
                case 127 -> 161;
                case 128 -> 30;
                case 129 -> 80;
                case 130 -> 97;
                case 131 -> 146;
                case 132 -> 166;
                case 133 -> 81;
                case 134 -> 22;
                case 135 -> 132;
                case 136 -> 82;
                case 137 -> 115;
                case 138 -> 240;
                case 139 -> 11;
                case 140 -> 121;
                case 141 -> 145;
                case 142 -> 36;
                case 143 -> 72;
                case 144 -> 138;
                case 145 -> 203;
                case 146 -> 122;
                case 147 -> 252;
                case 148 -> 177;
                case 149 -> 25;
                case 150 -> 69;
                case 151 -> 204;
                case 152 -> 152;
                case 153 -> 127;
                case 154 -> 13;
                case 155 -> 120;
                case 156 -> 130;
                case 157 -> 19;
                case 158 -> 231;
                case 159 -> 101;
                case 160 -> 246;
                case 161 -> 5;
                case 162 -> 234;
                case 163 -> 160;
                case 164 -> 26;
                case 165 -> 235;
                case 166 -> 242;
                case 167 -> 163;
                case 168 -> 28;
                case 169 -> 168;
                case 170 -> 46;
                case 171 -> 94;
                case 172 -> 98;
                case 173 -> 133;
                case 174 -> 176;
                case 175 -> 71;
                case 176 -> 221;
                case 177 -> 99;
                case 178 -> 70;
                case 179 -> 119;
                case 180 -> 78;
                case 181 -> 174;
                case 182 -> 243;
                case 183 -> 73;
                case 184 -> 218;
                case 185 -> 118;
                case 186 -> 149;
                case 187 -> 196;
                case 188 -> 74;
                case 189 -> 136;
                case 190 -> 6;
                case 191 -> 253;
                case 192 -> 212;
                case 193 -> 192;
                case 194 -> 200;
                case 195 -> 12;
                case 196 -> 185;
                case 197 -> 216;
                case 198 -> 188;
                case 199 -> 84;
                case 200 -> 249;
                case 201 -> 63;
                case 202 -> 150;
                case 203 -> 239;
                case 204 -> 0;
                case 205 -> 100;
                case 206 -> 199;
                case 207 -> 151;
                case 208 -> 206;
                case 209 -> 15;
                case 210 -> 53;
                case 211 -> 213;
                case 212 -> 37;
                case 213 -> 66;
                case 214 -> 198;
                case 215 -> 137;
                case 216 -> 207;
                case 217 -> 245;
                case 218 -> 251;
                case 219 -> 109;
                case 220 -> 105;
                case 221 -> 217;
                case 222 -> 60;
                case 223 -> 140;
                case 224 -> 167;
                case 225 -> 228;
                case 226 -> 51;
                case 227 -> 236;
                case 228 -> 42;
                case 229 -> 141;
                case 230 -> 180;
                case 231 -> 155;
                case 232 -> 241;
                case 233 -> 112;
                case 234 -> 184;
                case 235 -> 57;
                case 236 -> 247;
                case 237 -> 134;
                case 238 -> 225;
                case 239 -> 35;
                case 240 -> 67;
                case 241 -> 110;
                case 242 -> 79;
                case 243 -> 173;
                case 244 -> 107;
                case 245 -> 56;
                case 246 -> 48;
                case 247 -> 189;
                case 248 -> 125;
                case 249 -> 76;
                case 250 -> 4;
                case 251 -> 123;
                case 252 -> 87;
                case 253 -> 129;
                case 254 -> 201;
                default -> 154;
            };
            // Two 8-bit starting keys come from seed ^ key, the low byte for even positions and
            // the next byte for odd ones, each minus base and wrapped into 0 to 255: for mixed
            // 0x1234 and base 100, even starts at 52 - 100 + 256 = 208 and odd at 18 - 100 + 256 =
            // 174.
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // After each character the key of that parity is rotated right by 3 within 8 bits and
            // XORed with the decoded character, so each output depends on all earlier ones of the
            // same parity; key 208 rotates to 26 before that XOR.
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning lets equal decoded texts share one instance.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the unchecked cast lets any
        // throwable through without a throws clause; the return type only lets callers write throw
        // sneakyThrow(x), since this method never returns normally.
        throw (T) thrown;
    }
}
