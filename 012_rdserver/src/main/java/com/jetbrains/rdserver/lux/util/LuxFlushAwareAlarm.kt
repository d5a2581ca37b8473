/*
 * Runs a repeating check, tied to the adapter's disposable, that detects when a window has pending
 * draw operations but has not been flushed within the configured interval. notifyFlush resets the
 * shared timestamp. Each inspect call compares against that timestamp, logs the repaint state,
 * optionally repairs repaint manager, buffer strategy, vsync and root pane settings, and may force
 * a flush. inspect then reschedules itself. Settings are read once when the companion initializes,
 * and literal keys and messages come from a cached, encoded string table. Callers must invoke
 * notifyFlush after every real flush, or the check keeps firing.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // SwingUtilities3: the IDE exports java.desktop/com.sun.java.swing to its plug-ins

package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.MethodLookup
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Periodically inspects repaint state and reports anomalies where frames have not
 * been flushed for a configurable interval.
 */
class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.disposable) {
  /**
   * Starts at construction, so if no flush ever happens the first check measures from when the
   * alarm was created.
   */
  private var lastFlushTime = Instant.now()

  init {
    // When disabled, nothing is ever scheduled, because inspect is the only other place that calls
    // schedule.
    if (flushAwareEnabled) schedule(flushAwareFirstFlushDelayMs)
  }

  /**
   * Only records the current time. inspect reads this value to measure how long the window has
   * gone without a flush.
   */
  fun notifyFlush() {
    lastFlushTime = Instant.now()
  }

  private fun inspect() {
    val seed = 59502665561751L
    // Example: the last flush was at 1000 ms and it is now 1150 ms, so 150 exceeds the default 100
    // ms interval and counts as overdue.
    val elapsedSinceFlush = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()
    val collectedDrawOperations = adapter.drawOperationsCollected()

    // All three conditions must hold. An idle window with zero collected operations never
    // triggers, however long it has gone without a flush.
    if (adapter.isBound && collectedDrawOperations > 0 && elapsedSinceFlush > flushAwareIntervalMs) {
      val window = adapter.window
      val rootPane = (window as RootPaneContainer).rootPane
      // The !! makes inspect throw instead of continuing when no manager is returned.
      val repaintManager = RepaintManager.currentManager(window)!!
      // readProperty returns null when no member property has that name, and the !! then throws.
      val managerPropertyValue = readProperty(repaintManager, decryptString(188609730 + 6523, 188609730 + 7820, seed.toInt()))!!
      // Keeps only the simple class name. For example, "a.b.Foo" becomes "Foo".
      val repaintManagerClassSuffix = managerPropertyValue.javaClass.name.split(".").last()
      val bufferStrategy = window.bufferStrategy
      val isVsyncRequested = SwingUtilities3.isVsyncRequested(window)
      // Null when the root pane is missing, the property is absent, or its value is not a Boolean.
      // The recovery step below acts only on an explicit false.
      val rootPaneFlag = rootPane?.let { readProperty(it, decryptString(188609730 + 6521, 188609730 + 4412, seed.toInt())) } as? Boolean

      if (flushAwareInformEnabled) {
        // An empty string when force flush is off, so no note appears in the message.
        val forceFlushNote = if (flushAwareForceFlush) decryptString(188609730 + 6520, 188609730 + 29075, seed.toInt()) else ""
        // Interleaves the measured values with table strings, and trimIndent strips the shared
        // indentation from the joined text.
        val issueMessage = (decryptString(188609730 + 6519, 188609730 + 23161, seed.toInt()) + elapsedSinceFlush +
                            decryptString(188609730 + 6518, 188609730 + 24372, seed.toInt()) + collectedDrawOperations +
                            decryptString(188609730 + 6517, -188609730 + -(-31161).toChar().code, seed.toInt()) + forceFlushNote +
                            decryptString(188609730 + 6516, -188609730 + -(-31280).toChar().code, seed.toInt()) + repaintManagerClassSuffix +
                            decryptString(188609730 + 6515, -188609730 - 8142, seed.toInt()) + bufferStrategy +
                            decryptString(188609730 + 6514, 188609730 + 5378, seed.toInt()) + isVsyncRequested +
                            decryptString(188609730 + 6513, -188609730 - 9078, seed.toInt()) + rootPaneFlag +
                            decryptString(188609730 + 6512, -188609730 - 26482, seed.toInt())).trimIndent()
        logger.warn(issueMessage)
      }
      // Each repair has its own guard, so state that already matches is left untouched.
      if (flushAwareAutoRecovery) {
        logger.info(decryptString(188609730 + 6511, -188609730 - 5582, seed.toInt()))
        logger.info(decryptString(188609730 + 6510, -188609730 - 7741, seed.toInt()))
        // Installs a replacement only when the current class's simple name differs from the
        // expected one.
        if (repaintManagerClassSuffix != decryptString(188609730 + 6509, -188609730 + -(-31532).toChar().code, seed.toInt())) {
          logger.info(decryptString(188609730 + 6508, 188609730 + 28627, seed.toInt()))

          // Loads the class by name and takes its no-argument constructor. A missing class or
          // constructor throws out of inspect.
          val delegateConstructor = Class.forName(decryptString(188609730 + 6507, 188609730 + 27974, seed.toInt())).getDeclaredConstructor()
          val accessibleArguments = MethodLookup.arguments(true)
          val makeAccessible = MethodLookup.find(8390808437915448961L, seed)
          try {
            // Unwrapping InvocationTargetException makes the underlying exception surface, not the
            // reflective wrapper.
            makeAccessible.invoke(delegateConstructor, *accessibleArguments)
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
          val creationArguments = MethodLookup.arguments(*arrayOf<Any>())
          val newInstance = MethodLookup.find(8401817472805205801L, seed)
          val delegate = try {
            // Creates the instance with an empty argument array through the second looked-up
            // method, with the same unwrapping.
            newInstance.invoke(delegateConstructor, *creationArguments)
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }

          // Stores the new instance into a field of the repaint manager through setField.
          setField(repaintManager, decryptString(188609730 + 6506, 188609730 + 11043, seed.toInt()), delegate)
        }

        logger.info(decryptString(188609730 + 6505, 188609730 + 30833, seed.toInt()))

        if (bufferStrategy == null) {
          logger.info(decryptString(188609730 + 6504, -188609730 - 30048, seed.toInt()))
          // Two buffers are created, and only when the window has no strategy yet.
          window.createBufferStrategy(2)
        }

        logger.info(decryptString(188609730 + 6503, -188609730 - 20718, seed.toInt()))

        if (!isVsyncRequested) {
          logger.info(decryptString(188609730 + 6502, -188609730 - 13310, seed.toInt()))
          // Runs only when vsync was not already requested for this window.
          SwingUtilities3.setVsyncRequested(window, true)
        }

        logger.info(decryptString(188609730 + 6501, -188609730 - 5112, seed.toInt()))

        // A null flag, meaning unknown, skips this step. Only an explicit false is overwritten
        // with true.
        if (rootPaneFlag == false) {
          logger.info(decryptString(188609730 + 6500, -188609730 - 22717, seed.toInt()))
          setField(rootPane, decryptString(188609730 + 6499, -188609730 - 8674, seed.toInt()), true)
        }
      }
      if (flushAwareForceFlush) {
        // Runs whether or not recovery ran, as long as the overdue condition held.
        adapter.flush()
      }
    }
    // Reschedules every interval until disposed. If anything above throws, this line is skipped
    // and periodic checks stop.
    if (!isDisposed) schedule(flushAwareIntervalMs)
  }

  private fun schedule(delayMs: Int) {
    // ModalityState.any lets the check run even while a modal dialog is open.
    addRequest(::inspect, delayMs, ModalityState.any())
  }

  companion object {
    /**
     * Only the lower 32 bits are used, through toInt, when decoding the companion's strings.
     */
    private const val STATIC_SEED = 116815109408379L

    private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

    /**
     * Companion initializers run in text order. These two arrays must stay above every property
     * that calls decryptString, or those calls would meet uninitialized arrays.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache indexed like the encoded table, so both hold 40 slots.
     */
    private val decryptedStrings = arrayOfNulls<String>(40)

    private val FLUSH_AWARE_ENABLED_KEY: String = decryptString(588889841, -588888793, STATIC_SEED.toInt())
    private val FLUSH_AWARE_INFORM_KEY: String = decryptString(588889840, -588903506, STATIC_SEED.toInt())
    private val FLUSH_AWARE_INTERVAL_KEY: String = decryptString(588889847, 588889570, STATIC_SEED.toInt())
    private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY: String = decryptString(588889846, -588896630, STATIC_SEED.toInt())
    private val FLUSH_AWARE_FORCE_FLUSH_KEY: String = decryptString(588889845, 588893047, STATIC_SEED.toInt())
    private val FLUSH_AWARE_AUTO_RECOVERY: String = decryptString(588889844, 588902509, STATIC_SEED.toInt())

    /**
     * Each setting is read once at class initialization and stays fixed afterward. A missing value
     * falls back to the default. toBoolean yields false for anything other than "true", ignoring
     * case.
     */
    private val flushAwareEnabled: Boolean = readSetting(decryptString(588897510 - 7710, 588897510 + 2351, STATIC_SEED.toInt()))?.toBoolean() ?: true
    private val flushAwareInformEnabled: Boolean = readSetting(decryptString(588897510 - 7703, -588897510 - -9251, STATIC_SEED.toInt()))?.toBoolean() ?: true
    /**
     * toIntOrNull maps a non-numeric value to the 100 ms default, not an exception.
     */
    private val flushAwareIntervalMs: Int = readSetting(decryptString(588897510 - 7704, -588897510 - -9213, STATIC_SEED.toInt()))?.toIntOrNull() ?: 100
    private val flushAwareFirstFlushDelayMs: Int = readSetting(decryptString(588897510 - 7705, -588897510 - -6213, STATIC_SEED.toInt()))?.toIntOrNull() ?: 2000
    private val flushAwareForceFlush: Boolean = readSetting(decryptString(588897510 - 7706, 588897510 - 11070, STATIC_SEED.toInt()))?.toBoolean() ?: true
    private val flushAwareAutoRecovery: Boolean = readSetting(decryptString(588897510 - 7667, 588897510 - 2724, STATIC_SEED.toInt()))?.toBoolean() ?: true

    private fun readSetting(key: String): String? {
      // Invokes a looked-up method with a null receiver and the key as its only argument, then
      // casts the result to a nullable String.
      val arguments = MethodLookup.arguments(key)
      val getter = MethodLookup.find(-4057164275728640580L, STATIC_SEED)
      try {
        return getter.invoke(null, *arguments) as String?
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }

    private fun readProperty(target: Any, propertyName: String): Any? {
      // Takes the first member property with a matching name, makes it accessible, and calls its
      // getter. It returns null when no name matches.
      val prop = target::class.memberProperties.firstOrNull { it.name == propertyName } ?: return null
      prop.isAccessible = true
      return prop.getter.call(target)
    }

    // Unpacks the encrypted string table from its two packed segments
    private fun unpackStrings(): Array<String?> {
      // Entries fill in order, and more than 40 chunks would overflow the array.
      val strings = arrayOfNulls<String>(40)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      // The first chunk's length is fixed. Each later length is read from the character that
      // follows the previous chunk.
      var chunkLength = 7
      var position = -1
      var segmentKey = 96
      var lastSegment = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          // The mask cycles with the position modulo 7 and is combined with the segment key.
          // Because XOR is its own inverse, the same masks undo the encoding.
          val mask = when (i % 7) {
            0 -> 77
            1 -> 90
            2 -> 13
            3 -> 78
            4 -> 108
            5 -> 86
            else -> 113
          }
          chars[i] = (chars[i].code xor (segmentKey xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        // After the advance, the position points at the length character. The next loop's
        // position++ steps past it to the chunk start.
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        // When the first segment is exhausted, decoding switches once to the second segment, with
        // its own key and starting length.
        if (lastSegment) break
        packed = ""
        packedLength = packed.length
        chunkLength = 25
        position = -1
        segmentKey = 98
        lastSegment = true
      }
      return strings
    }

    // Decrypts an entry of the string table once and caches the result
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The 16-bit mask keeps the slot non-negative, but it must still land in 0..39 or indexing
      // throws.
      val slot = (index xor seed xor 0x78a8) and 0xffff
      // After the first decode, later calls return the cached string no matter which key or seed
      // they pass.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first character selects a shift between 0 and 255 from a fixed
        // mapping.
        val shift = when (chars[0].code and 0xff) {
          0 -> 129; 1 -> 49; 2 -> 75; 3 -> 52; 4 -> 245; 5 -> 176; 6 -> 220; 7 -> 70; 8 -> 11; 9 -> 171
          10 -> 183; 11 -> 94; 12 -> 53; 13 -> 116; 14 -> 59; 15 -> 4; 16 -> 201; 17 -> 127; 18 -> 249; 19 -> 6
          20 -> 137; 21 -> 198; 22 -> 155; 23 -> 24; 24 -> 54; 25 -> 119; 26 -> 3; 27 -> 173; 28 -> 91; 29 -> 195
          30 -> 62; 31 -> 170; 32 -> 112; 33 -> 26; 34 -> 226; 35 -> 126; 36 -> 45; 37 -> 16; 38 -> 225; 39 -> 96
          40 -> 224; 41 -> 144; 42 -> 110; 43 -> 15; 44 -> 88; 45 -> 172; 46 -> 41; 47 -> 182; 48 -> 141; 49 -> 2
          50 -> 179; 51 -> 231; 52 -> 34; 53 -> 238; 54 -> 125; 55 -> 120; 56 -> 239; 57 -> 109; 58 -> 168; 59 -> 47
          60 -> 192; 61 -> 68; 62 -> 87; 63 -> 42; 64 -> 235; 65 -> 162; 66 -> 60; 67 -> 202; 68 -> 210; 69 -> 36
          70 -> 117; 71 -> 228; 72 -> 35; 73 -> 241; 74 -> 57; 75 -> 44; 76 -> 250; 77 -> 38; 78 -> 234; 79 -> 105
          80 -> 9; 81 -> 199; 82 -> 66; 83 -> 27; 84 -> 222; 85 -> 154; 86 -> 21; 87 -> 118; 88 -> 102; 89 -> 77
          90 -> 246; 91 -> 50; 92 -> 82; 93 -> 136; 94 -> 203; 95 -> 227; 96 -> 139; 97 -> 152; 98 -> 208; 99 -> 131
          100 -> 150; 101 -> 86; 102 -> 143; 103 -> 20; 104 -> 153; 105 -> 89; 106 -> 169; 107 -> 212; 108 -> 229; 109 -> 80
          110 -> 111; 111 -> 13; 112 -> 79; 113 -> 67; 114 -> 99; 115 -> 146; 116 -> 33; 117 -> 72; 118 -> 219; 119 -> 48
          120 -> 217; 121 -> 61; 122 -> 55; 123 -> 145; 124 -> 140; 125 -> 166; 126 -> 101; 127 -> 124; 128 -> 185; 129 -> 151
          130 -> 237; 131 -> 189; 132 -> 160; 133 -> 163; 134 -> 221; 135 -> 83; 136 -> 248; 137 -> 81; 138 -> 213; 139 -> 223
          140 -> 177; 141 -> 7; 142 -> 23; 143 -> 106; 144 -> 157; 145 -> 233; 146 -> 37; 147 -> 253; 148 -> 104; 149 -> 188
          150 -> 184; 151 -> 74; 152 -> 115; 153 -> 178; 154 -> 8; 155 -> 108; 156 -> 71; 157 -> 30; 158 -> 132; 159 -> 215
          160 -> 175; 161 -> 56; 162 -> 243; 163 -> 196; 164 -> 164; 165 -> 40; 166 -> 251; 167 -> 90; 168 -> 51; 169 -> 197
          170 -> 133; 171 -> 167; 172 -> 128; 173 -> 14; 174 -> 19; 175 -> 1; 176 -> 161; 177 -> 113; 178 -> 65; 179 -> 107
          180 -> 186; 181 -> 31; 182 -> 32; 183 -> 73; 184 -> 211; 185 -> 135; 186 -> 254; 187 -> 130; 188 -> 114; 189 -> 25
          190 -> 200; 191 -> 93; 192 -> 22; 193 -> 190; 194 -> 209; 195 -> 138; 196 -> 180; 197 -> 85; 198 -> 0; 199 -> 216
          200 -> 98; 201 -> 18; 202 -> 156; 203 -> 17; 204 -> 97; 205 -> 29; 206 -> 123; 207 -> 159; 208 -> 191; 209 -> 244
          210 -> 12; 211 -> 218; 212 -> 165; 213 -> 205; 214 -> 28; 215 -> 64; 216 -> 84; 217 -> 148; 218 -> 43; 219 -> 147
          220 -> 206; 221 -> 187; 222 -> 230; 223 -> 149; 224 -> 214; 225 -> 142; 226 -> 232; 227 -> 10; 228 -> 181; 229 -> 252
          230 -> 236; 231 -> 204; 232 -> 247; 233 -> 194; 234 -> 95; 235 -> 76; 236 -> 46; 237 -> 255; 238 -> 121; 239 -> 158
          240 -> 242; 241 -> 78; 242 -> 100; 243 -> 103; 244 -> 240; 245 -> 122; 246 -> 174; 247 -> 69; 248 -> 193; 249 -> 5
          250 -> 92; 251 -> 134; 252 -> 207; 253 -> 63; 254 -> 39
          else -> 58
        }
        // The low byte of key xor seed feeds the even key and the next byte feeds the odd key.
        // Each has the shift subtracted and is wrapped into 0..255. For example, 10 minus 129
        // gives -119, and adding 256 gives 137.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each character, its key is
        // rotated right by 3 within 8 bits and XORed with the decoded character. For example, key
        // 1 becomes 32 before the XOR. Each character therefore depends on the earlier ones, so
        // decoding must proceed in order.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so repeated lookups share one instance.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
