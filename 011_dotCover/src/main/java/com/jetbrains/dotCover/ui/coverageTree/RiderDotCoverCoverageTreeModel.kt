/*
 * Presents a coverage tree held in a remote rd view model as a lazily loaded tree model. getRoot
 * and getChildren run on a background invoker under a read action and make blocking rd calls
 * through executeCancelableSyncCall. That method spin-waits for the reply, cancels if a write
 * action is pending, and fails after the error timeout. Loaded nodes are cached by id in a map
 * that both loading paths share. Any remote structure, data or search change fires
 * onRdTreeModelChanged, clears the cache on the background invoker, and then reports a full
 * structure change on the event dispatch thread.
 */
package com.jetbrains.dotCover.ui.coverageTree

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.createLifetime
import com.intellij.ui.tree.BaseTreeModel
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.framework.isCanceled
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.measureTimeMillis
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rider.model.RdDotCoverCoverageNode
import com.jetbrains.rider.model.RdDotCoverCoverageTreeSearch
import com.jetbrains.rider.model.RdDotCoverCoverageTreeViewModel
import java.time.Duration
import java.util.Comparator
import java.util.HashMap
import java.util.concurrent.TimeoutException

/**
 * getInvoker returns the background invoker, so callers that honour InvokerSupplier query the tree
 * on the thread that the asserts in getRoot and getChildren expect.
 */
class RiderDotCoverCoverageTreeModel(private val rdTreeModel: RdDotCoverCoverageTreeViewModel, rdTreeSearch: RdDotCoverCoverageTreeSearch) : BaseTreeModel<RiderDotCoverCoverageTreeNode>(), InvokerSupplier {

  /**
   * Synthetic top node above the remote root; getChildren answers it with a one-element list
   * holding the remote root node.
   */
  class RootNode {
    override fun toString(): String {
      return NAME
    }

    private companion object {
      private val NAME: String = xorWithKey("", intArrayOf(18, 63, 30, 23, 92, 99, 109))
    }
  }

  /**
   * Warn threshold 3000 ms and error threshold 30000 ms, both read by executeCancelableSyncCall.
   */
  private val myRpcTimeout: RpcTimeouts = RpcTimeouts(3000, 30000)

  private val myForeground: Invoker = Invoker.forEventDispatchThread(this)
  private val myBackground: Invoker = Invoker.forBackgroundThreadWithReadAction(this as Disposable)

  /**
   * Null until the remote root has been fetched, and reset to null whenever the remote model
   * changes.
   */
  private var myRootId: Int? = null
  /**
   * Node objects keyed by remote id; filled by createNode and cleared in onRdTreeModelChanged, all
   * from the background invoker.
   */
  private val myNodesCache = HashMap<Int, RiderDotCoverCoverageTreeNode>()
  private val myTreeRoot = RootNode()

  /**
   * Ends with this model's disposal, which drops the remote subscriptions and the rd calls started
   * with it.
   */
  private val lifetime: Lifetime = this.createLifetime()

  /**
   * Fired synchronously from the remote callbacks, before the cache reset is queued.
   */
  val onRdTreeModelChanged = Signal.Void()

  private var _comparator: Comparator<RiderDotCoverCoverageTreeNode>? = null
  /**
   * Must be set on the event dispatch thread; an equal value is ignored, and any other value
   * triggers a full structure change so that getChildren re-sorts with it.
   */
  var comparator: Comparator<RiderDotCoverCoverageTreeNode>?
  get() = _comparator
  set(value) {
    assert(myForeground.isValidThread) { decodeString(440133060 + 43048, 440133060 + 56148, 37103782290828L.toInt()) }
    if (_comparator == value) return
    _comparator = value
    treeStructureChanged(null, null, null)
  }

  init {
    // All three remote signals share one handler, so any of them throws away every cached node.
    rdTreeModel.treeStructureChanged.advise(lifetime) { onRdTreeModelChanged() }
    rdTreeModel.treeDataChanged.advise(lifetime) { onRdTreeModelChanged() }
    rdTreeSearch.searchIsFinished.advise(lifetime) { onRdTreeModelChanged() }
  }

  override fun getRoot(): Any {
    assert(myBackground.isValidThread) { decodeString(-794415270 - 19638, -794415270 - 19136, 18013887269573L.toInt()) }
    return myTreeRoot
  }
  override fun getChildren(parent: Any?): List<RiderDotCoverCoverageTreeNode> {
    assert(myBackground.isValidThread) { decodeString(-581164380 - 14237, -581164380 - 13675, 96950877946726L.toInt()) }
    when (parent) {
      is RiderDotCoverCoverageTreeNode -> {
        // A null list means these children were never fetched; once fetched, they are reused until
        // the cache is cleared.
        if (parent.children == null) {
          val ids = prepareChildren(lifetime, parent)
          // The non-null assertion relies on prepareChildren having put every returned id into the
          // cache.
          parent.children = ids.map { myNodesCache[it]!! }
        }
        // Reassigned on every call so that a comparator changed after the children were loaded
        // still applies.
        parent.comparator = comparator
        return parent.getSortedChildren()!!
      }
      is RootNode -> {
        if (myRootId == null) {
          myRootId = prepareRoot(lifetime)
        }
        return listOf(myNodesCache[myRootId!!]!!)
      }
    }
    // Any other parent, including null, has no children.
    return emptyList()
  }

  override fun getInvoker() : Invoker {
    return myBackground
  }

  private fun prepareRoot(lifetime: Lifetime): Int {
    // SynchronousScheduler delivers the reply on the responding thread, so the spin-wait below
    // sees the result without this thread having to process events.
    val root = executeCancelableSyncCall(
      rdTreeModel.getRoot.start(lifetime, Unit, SynchronousScheduler), decodeString(2075624520 + 43595, -2075624520 - 55165, 86636004624113L.toInt()))
    return createNode(root)
  }

  private fun prepareChildren(lifetime: Lifetime, parent: RiderDotCoverCoverageTreeNode): List<Int> {
    val children =
      executeCancelableSyncCall(
        rdTreeModel.getChildren.start(lifetime, parent.id, SynchronousScheduler), decodeString(235794930 - 53826, -235794930 + 38389, 111621669320659L.toInt()))

    // Ids already cached keep their existing node, along with its loaded children; only unseen ids
    // get new nodes.
    return children!!.map {
      if (myNodesCache.containsKey(it.id))
        it.id
      else
        createNode(it)
    }
  }

  private fun createNode(rdNode: RdDotCoverCoverageNode): Int {
    val node = RiderDotCoverCoverageTreeNode(rdNode)
    // Overwrites any previous node with the same id.
    myNodesCache[node.id] = node
    return node.id
  }

  private fun <TRes: Any?> executeCancelableSyncCall(task: IRdTask<TRes>, name: String) : TRes {
    fun checkForCanceled() {
      // A pending write action aborts the wait with ProcessCanceledException, so the read action
      // held here can be released.
      if (ApplicationManagerEx.getApplicationEx().isWriteActionPending) {
        throw ProcessCanceledException()
      }
    }

    val elapsed = measureTimeMillis {
      val seed = 36623524554602L.toInt()
      // Polls until the task has a result or errorAwaitTimeMs (30000 ms) passes, and checks for a
      // pending write on every poll that finds no result.
      if (!SpinWait.spinUntil(Lifetime.Eternal, Duration.ofMillis(myRpcTimeout.errorAwaitTimeMs)) {
          val hasValue = task.result.hasValue
          if (!hasValue) checkForCanceled()
          hasValue
        }) {
        throw TimeoutException(decodeString(-338422740 - 1322, -338422740 + 16407, seed) + name +
                               decodeString(-338422740 - 1321, -338422740 - 252, seed) + myRpcTimeout.errorAwaitTimeMs +
                               decodeString(-338422740 - 1324, 338422740 - 7524, seed))
      }
    }

    // A call that succeeds slowly, for example in 5000 ms against the 3000 ms warn threshold, is
    // still returned but logged as an error.
    if (elapsed > myRpcTimeout.warnAwaitTimeMs) {
      val seed = 23129951644066L.toInt()
      RdReactiveBase.logAssert.error {
        decodeString(-1552786290 + 25920, 1552786290 - 36583, seed) + name +
        decodeString(-1552786290 + 25921, 1552786290 - 19412, seed) + elapsed +
        decodeString(-1552786290 + 25918, -1552786290 + 12487, seed)
      }
    }

    // A cancelled task is turned into ProcessCanceledException instead of being unwrapped.
    if (task.isCanceled) {
      throw ProcessCanceledException()
    }
    // unwrap returns the value or throws for a failed result.
    return task.result.valueOrThrow.unwrap()
  }

  private fun onRdTreeModelChanged() {
    onRdTreeModelChanged.fire(Unit)

    // The reset runs on the background invoker, so it cannot interleave with getChildren, and
    // listeners are told only after the cache is empty.
    myBackground.invoke {
      myNodesCache.clear()
      myRootId = null

      myForeground.invokeLater { treeStructureChanged(null, null, null) }
    }
  }

  private companion object {
    // Per-position XOR key applied to every chunk of the encoded string table
    private val TABLE_KEY = intArrayOf(4, 41, 76, 15, 22, 1, 118)

    // Key offset chosen by the first character of an encoded string
    private val DECODE_SHIFTS = intArrayOf(
      224, 252, 117, 242, 59, 124, 135, 44, 24, 5,
      45, 211, 238, 4, 160, 171, 108, 86, 173, 92,
      111, 36, 90, 186, 223, 140, 78, 0, 46, 89,
      249, 63, 248, 234, 79, 162, 81, 29, 244, 149,
      155, 50, 52, 255, 210, 103, 157, 231, 123, 206,
      235, 84, 225, 213, 107, 165, 164, 2, 183, 75,
      167, 17, 40, 119, 239, 185, 141, 229, 232, 191,
      35, 60, 47, 156, 122, 80, 42, 43, 139, 128,
      6, 158, 203, 25, 41, 222, 61, 76, 219, 193,
      91, 51, 254, 99, 161, 147, 118, 73, 132, 77,
      180, 190, 198, 176, 39, 154, 184, 49, 134, 69,
      16, 209, 200, 55, 146, 13, 187, 143, 245, 227,
      67, 153, 27, 64, 133, 236, 218, 172, 204, 93,
      136, 130, 10, 68, 215, 95, 87, 96, 197, 138,
      32, 98, 170, 192, 175, 57, 115, 102, 101, 104,
      126, 100, 202, 195, 145, 152, 181, 12, 137, 53,
      48, 151, 74, 34, 247, 168, 120, 14, 196, 11,
      194, 208, 121, 178, 228, 15, 163, 150, 23, 182,
      88, 125, 205, 131, 148, 83, 159, 233, 22, 220,
      179, 37, 177, 9, 253, 237, 18, 216, 240, 19,
      169, 144, 243, 38, 189, 20, 82, 62, 105, 201,
      207, 250, 116, 230, 7, 166, 142, 21, 188, 251,
      106, 1, 56, 129, 112, 70, 199, 54, 8, 97,
      31, 3, 127, 109, 226, 65, 26, 221, 174, 241,
      214, 85, 246, 114, 28, 58, 212, 113, 94, 30,
      71, 217, 66, 72, 33, 110)

    private val encodedStrings = arrayOfNulls<String>(17)
    private val decodedStrings = arrayOfNulls<String>(17)

    /**
     * Fills encodedStrings in two groups; the second group starts at the slot count returned by
     * the first.
     */
    init {
      val count = readEncodedChunks("", 11, 0)
      readEncodedChunks("", 2, count)
    }

    // Chunks are stored back to back, each one after the first prefixed by its length character
    private fun readEncodedChunks(data: String, firstLength: Int, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        // Each chunk is XORed with TABLE_KEY before it is stored.
        encodedStrings[count++] = xorWithKey(data.substring(offset, offset + length), TABLE_KEY)
        offset += length
        // The returned count is the next free slot.
        if (offset >= data.length) return count
        length = data[offset].code
        offset++
      }
    }

    // Decodes the table entry selected by index and seed, caching the result
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits select the slot, which must fall within the 17 table entries.
      val slot = (index xor seed xor 0xffffe864.toInt()) and 0xffff
      // A string decoded once is served from decodedStrings on later calls.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first encoded character, masked to a byte, picks the shift from DECODE_SHIFTS.
      val shift = DECODE_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // The low byte of key xor seed seeds even positions and the next byte seeds odd positions,
      // each reduced by the shift and wrapped into 0..255; for example, byte 10 with shift 30
      // gives 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Each running key rotates right by 3 within 8 bits and is XORed with the character just
          // decoded, so every character depends on the earlier ones at the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned, so equal results share one instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}

// XORs each character with the key entry for its position
private fun xorWithKey(text: String, key: IntArray): String {
  // The key repeats cyclically; with a 7-entry key, position 8 uses key[1].
  val chars = text.toCharArray()
  var index = 0
  do {
    chars[index] = (chars[index].code xor key[index % key.size]).toChar()
    index++
  } while (index < chars.size)
  return String(chars).intern()
}
